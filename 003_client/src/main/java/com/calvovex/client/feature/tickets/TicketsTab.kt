/*
 * Shows the user's support tickets in two lists, open and closed, switched by chips whose choice
 * survives recreation. The open, closed, reply-time and error values all come from flows on
 * graph.tickets. Both lists are refreshed on first composition, from the refresh shortcut and from
 * the retry button. A null list means it has not loaded yet and shows either a retry card or a
 * spinner. An empty list shows a message, and otherwise each row opens its ticket by id. toRow
 * turns a server summary into the row values that TicketRow draws.
 */
package com.calvovex.client.feature.tickets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.calvovex.client.LocalAppGraph
import com.calvovex.client.core.api.contract.TicketSummary
import com.calvovex.client.core.nav.LocalAppNav
import com.calvovex.client.core.nav.TicketNewRoute
import com.calvovex.client.core.nav.TicketRoute
import com.calvovex.client.core.ui.components.AppBar
import com.calvovex.client.core.ui.components.BtnStyle
import com.calvovex.client.core.ui.components.IconButton
import com.calvovex.client.core.ui.components.NmButton
import com.calvovex.client.core.ui.components.NmCard
import com.calvovex.client.core.ui.components.NmChip
import com.calvovex.client.core.ui.components.NoteRow
import com.calvovex.client.core.ui.components.Pill
import com.calvovex.client.core.ui.components.RefreshShortcut
import com.calvovex.client.core.ui.components.RowDivider
import com.calvovex.client.core.ui.components.StatusBarSpacer
import com.calvovex.client.core.ui.components.Tag
import com.calvovex.client.core.ui.components.clickableRow
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.core.util.DeviceRes
import com.calvovex.client.core.util.deviceString
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.tickets_closed
import com.calvovex.client.resources.tickets_empty_btn
import com.calvovex.client.resources.tickets_empty_closed
import com.calvovex.client.resources.tickets_empty_open
import com.calvovex.client.resources.tickets_empty_sub
import com.calvovex.client.resources.tickets_has_report
import com.calvovex.client.resources.tickets_load_failed
import com.calvovex.client.resources.tickets_new_cd
import com.calvovex.client.resources.tickets_open
import com.calvovex.client.resources.tickets_retry
import com.calvovex.client.resources.tickets_sla
import com.calvovex.client.resources.tickets_sla_desktop
import com.calvovex.client.resources.tickets_sla_ios
import com.calvovex.client.resources.tickets_title
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource

/**
 * Three wordings of the reply-time note, for the default, desktop and iOS. deviceString picks one
 * when the server sends no reply time.
 */
private val ticketsSla = DeviceRes(Res.string.tickets_sla, Res.string.tickets_sla_desktop, Res.string.tickets_sla_ios)

/**
 * The state tone comes from stateTone. A null service name is later dropped from the row's
 * subtitle.
 */
internal fun TicketSummary.toRow(): TicketRowUi =
    TicketRowUi(id, number, subject, stateLabel, stateTone(state), service?.name, hasReport, updatedDisplay, unread)

/** Tickets tab: the open and closed lists, unread marks, the reply-time note and a new-ticket button. */
@Composable
fun TicketsTab() {
    val graph = LocalAppGraph.current
    val nav = LocalAppNav.current
    val scope = rememberCoroutineScope()
    val open by graph.tickets.tickets.collectAsStateWithLifecycle()
    val closed by graph.tickets.closed.collectAsStateWithLifecycle()
    val sla by graph.tickets.replySla.collectAsStateWithLifecycle()
    val error by graph.tickets.error.collectAsStateWithLifecycle()
    // Which list is shown survives recreation; the list contents come from the flows above.
    var showClosed by rememberSaveable { mutableStateOf(false) }
    // Each visit reads both lists again; F5 / Ctrl+R does the same.
    LaunchedEffect(Unit) { refreshTickets(graph) }
    RefreshShortcut { scope.launch { refreshTickets(graph) } }
    // Null means the selected list has not arrived yet. Each list is checked on its own, so
    // switching to a closed list that is still null shows the spinner even while the open list is
    // loaded.
    val rows = (if (showClosed) closed else open)?.map { it.toRow() }
    // Starts a ticket with no service selected, unlike the thread screen's new-ticket action.
    val newTicket = { nav.navigate(TicketNewRoute()) }
    val c = Nm.colors

    Column(Modifier.fillMaxSize().background(c.paper)) {
        StatusBarSpacer()
        AppBar(stringResource(Res.string.tickets_title)) {
            IconButton(NmIcon.Plus, newTicket, contentDescription = stringResource(Res.string.tickets_new_cd))
        }
        Column(
            Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState())
                .padding(start = 16.dp, end = 16.dp, top = 6.dp, bottom = 28.dp),
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                NmChip(stringResource(Res.string.tickets_open), !showClosed, { showClosed = false }, icon = null)
                NmChip(stringResource(Res.string.tickets_closed), showClosed, { showClosed = true }, icon = null)
            }
            val top = Modifier.padding(top = 14.dp)
            // The rows == null branches come first, so the later branches see rows as non-null.
            when {
                // A failed first load offers a retry; a failure after a load keeps the list shown.
                rows == null && error != null -> NmCard(top) {
                    Column(Modifier.fillMaxWidth().padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(stringResource(Res.string.tickets_load_failed), color = c.ink, style = NmType.rowBold)
                        // error cannot be null in this branch. It is still not smart-cast, because
                        // it is a delegated property, hence orEmpty.
                        Text(error.orEmpty(), Modifier.padding(top = 6.dp), color = c.muted, style = NmType.note)
                        NmButton(
                            stringResource(Res.string.tickets_retry), { scope.launch { refreshTickets(graph) } },
                            Modifier.padding(top = 14.dp), style = BtnStyle.Ghost, small = true,
                        )
                    }
                }
                // With no list and no error, the load is still running.
                rows == null -> Box(top.fillMaxWidth().padding(top = 26.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(Modifier.size(24.dp), color = c.navy, strokeWidth = 2.5.dp)
                }
                rows.isEmpty() -> NmCard(top) {
                    Column(Modifier.fillMaxWidth().padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        // The empty message depends on the selected list, so an empty closed list
                        // reads differently from an empty open one.
                        Text(
                            stringResource(if (showClosed) Res.string.tickets_empty_closed else Res.string.tickets_empty_open),
                            color = c.ink, style = NmType.rowBold,
                        )
                        // Only the open list invites a first ticket.
                        if (!showClosed) {
                            Text(
                                stringResource(Res.string.tickets_empty_sub), Modifier.padding(top = 6.dp),
                                color = c.muted, style = NmType.note, textAlign = TextAlign.Center,
                            )
                            NmButton(stringResource(Res.string.tickets_empty_btn), newTicket, Modifier.padding(top = 14.dp), icon = NmIcon.Msg, small = true)
                        }
                    }
                }
                else -> NmCard(top) {
                    // A divider goes before every row except the first, so dividers only appear
                    // between rows.
                    rows.forEachIndexed { i, r ->
                        if (i > 0) RowDivider()
                        // The route carries the id as a string; the thread screen turns it back
                        // into a Long.
                        TicketRow(r) { nav.navigate(TicketRoute(r.id.toString())) }
                    }
                }
            }
            // The server's reply time wins over the local wording.
            NoteRow(sla ?: deviceString(ticketsSla), Modifier.padding(top = 16.dp), icon = NmIcon.Clock)
        }
    }
}

@Composable
private fun TicketRow(r: TicketRowUi, onClick: () -> Unit) {
    val c = Nm.colors
    Row(
        Modifier.fillMaxWidth().clickableRow(onClick).padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // An unread ticket leads with a dot and a bold title.
        if (r.unread) Box(Modifier.size(8.dp).clip(CircleShape).background(c.badDot))
        Column(Modifier.weight(1f)) {
            Text(
                r.title, color = c.ink, style = if (r.unread) NmType.rowBold else NmType.row,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            // Null parts are skipped before joining. For example, number "T-12", no service and
            // time "10:30" gives "T-12 · 10:30".
            Text(
                listOfNotNull(r.number, r.service, r.time).joinToString(" · "), Modifier.padding(top = 2.dp),
                color = c.muted, style = NmType.small, maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
        }
        // The tag only appears when the ticket carries a report.
        if (r.hasReport) Tag(stringResource(Res.string.tickets_has_report))
        Pill(r.stateLabel, r.tone)
    }
}
