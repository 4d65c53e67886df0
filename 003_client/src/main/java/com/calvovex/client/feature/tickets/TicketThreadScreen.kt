/*
 * Shows one support ticket with its messages and lets the user reply. TicketThreadRouteScreen
 * holds all the state. It loads the ticket through graph.api.ticket, keyed on the id and a reload
 * counter that retry bumps. It fills the reply from any ReplyDrafts entry, then passes plain UI
 * values and a ThreadActions object down to the stateless TicketThreadScreen. TicketThreadScreen
 * shows a load error with retry, a spinner, or the ticket header and messages, and shows ReplyBar
 * only while canReply is true. Sending goes to sendTicketReply, which receives the same state
 * holders the screen renders from, so its changes show on the next recomposition.
 */
package com.calvovex.client.feature.tickets

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.calvovex.client.LocalAppGraph
import com.calvovex.client.core.api.ApiException
import com.calvovex.client.core.api.contract.TicketAuthor
import com.calvovex.client.core.api.contract.TicketDetail
import com.calvovex.client.core.nav.LocalAppNav
import com.calvovex.client.core.nav.ReportRoute
import com.calvovex.client.core.nav.TicketNewRoute
import com.calvovex.client.core.ui.components.BottomActionBar
import com.calvovex.client.core.ui.components.BtnStyle
import com.calvovex.client.core.ui.components.Cell
import com.calvovex.client.core.ui.components.CellGrid
import com.calvovex.client.core.ui.components.IconButton
import com.calvovex.client.core.ui.components.NmButton
import com.calvovex.client.core.ui.components.NmCard
import com.calvovex.client.core.ui.components.NmPage
import com.calvovex.client.core.ui.components.NmTextField
import com.calvovex.client.core.ui.components.NoteRow
import com.calvovex.client.core.ui.components.Pill
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.core.util.Texts
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.ticket_attach_cd
import com.calvovex.client.resources.ticket_cell_created
import com.calvovex.client.resources.ticket_cell_service
import com.calvovex.client.resources.ticket_closed_new
import com.calvovex.client.resources.ticket_closed_note
import com.calvovex.client.resources.ticket_copy_number
import com.calvovex.client.resources.ticket_load_failed
import com.calvovex.client.resources.ticket_me
import com.calvovex.client.resources.ticket_new_too_many_shots
import com.calvovex.client.resources.ticket_no_service
import com.calvovex.client.resources.ticket_number_copied
import com.calvovex.client.resources.ticket_reply_auto_report
import com.calvovex.client.resources.ticket_reply_auto_shots
import com.calvovex.client.resources.ticket_remove_cd
import com.calvovex.client.resources.ticket_reply_hint
import com.calvovex.client.resources.ticket_send_cd
import com.calvovex.client.resources.ticket_staff
import com.calvovex.client.resources.ticket_thread_title
import com.calvovex.client.resources.tickets_retry
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource

/**
 * The category falls back from problemLabel to typeLabel and then to an empty string, which the
 * header hides. The service id becomes a string here, the same form that route arguments and local
 * reports use.
 */
internal fun TicketDetail.toUi(res: Texts): ThreadUi = ThreadUi(
    id, number, subject, stateLabel, stateTone(state), canReply, problemLabel ?: typeLabel.orEmpty(),
    service?.name, service?.id?.toString(), createdDisplay,
    messages.map { m ->
        val staff = m.author == TicketAuthor.Operator
        // Only operator messages get the staff label and styling; every other author gets the "me"
        // label. A message's report, if it has one, comes first and its images follow in server
        // order. For example, a report with two images gives [Report, Image, Image].
        MessageUi(
            m.id, staff, res.getString(if (staff) Res.string.ticket_staff else Res.string.ticket_me), m.createdDisplay, m.content,
            listOfNotNull(m.report?.let { AttachmentUi.Report(it.reportNo, it.summaryShort) }) +
                m.images.orEmpty().map { AttachmentUi.Image(it.url) },
        )
    },
)

/** One ticket: its messages with their attachments, and a reply with text, a report or screenshots. */
@Composable
fun TicketThreadRouteScreen(ticketId: String) {
    val graph = LocalAppGraph.current
    val nav = LocalAppNav.current
    val scope = rememberCoroutineScope()
    // ticketId must be a decimal number, because toLong throws NumberFormatException for anything
    // else.
    val id = ticketId.toLong()
    // Kept as a state object rather than a delegate so that sendTicketReply can replace it. It
    // stays null until the first load succeeds, and a later failed reload leaves the last ticket
    // in place.
    val thread = remember { mutableStateOf<TicketDetail?>(null) }
    var loadError by remember { mutableStateOf<String?>(null) }
    // Incrementing this counter restarts the loading effect below, which is how retry refetches.
    // The same counter is also handed to sendTicketReply.
    val reload = remember { mutableIntStateOf(0) }
    // A draft handed over by the new-ticket page (an open ticket already existed) fills the reply.
    val draft = remember { ReplyDrafts.take(id) }
    // Only the typed text is saveable, so it comes back after the activity is recreated. The
    // attached report and screenshots use plain remember and are lost then.
    val replyText = rememberSaveable { mutableStateOf(draft?.body.orEmpty()) }
    val reportId = remember { mutableStateOf(draft?.reportId) }
    val shots = remember { mutableStateListOf<Shot>().apply { draft?.let { addAll(it.shots) } } }
    val sending = remember { mutableStateOf(false) }
    // Kept across recreation and passed to sendTicketReply; this screen never reads it itself.
    val sendKey = rememberSaveable { mutableStateOf<String?>(null) }
    var attachSheet by remember { mutableStateOf(false) }
    val scroll = rememberScrollState()
    // These are the locally known reports. The attach sheet offers a filtered subset of them.
    val localReports by graph.reports.reports.collectAsStateWithLifecycle()
    val res = Texts
    // Resolved during composition because the copy and picker callbacks run outside it, where
    // stringResource cannot be called.
    val copied = stringResource(Res.string.ticket_number_copied)
    val tooMany = stringResource(Res.string.ticket_new_too_many_shots)

    // The effect runs again whenever the id or the reload counter changes. Only ApiException is
    // caught, so any other failure escapes the effect.
    LaunchedEffect(id, reload.intValue) {
        try {
            thread.value = graph.api.ticket(id)
            // Clearing the error on success removes the error card when a retry works.
            loadError = null
            // Reading marks the ticket read, so the list and its badge follow.
            graph.tickets.refresh()
        } catch (e: ApiException) {
            // The message only shows while no ticket has loaded. After a successful load, a failed
            // reload shows nothing.
            loadError = e.message
        }
    }
    // The picker is created during composition with the MAX_SHOTS and SHOT_MAX_SIDE limits. Picked
    // images go to onImagesPicked together with the current shot list and the too-many message.
    val pick = graph.host.files.rememberImagePicker(MAX_SHOTS, SHOT_MAX_SIDE) { onImagesPicked(shots, nav, tooMany, it) }
    val t = thread.value
    // Only unrejected reports of the ticket's service can go with a reply.
    val serviceReports = localReports.filter { it.serviceId == t?.service?.id?.toString() && it.rejected == null }
    // Shows the report number when graph.reports.find knows the id and that report has a number;
    // otherwise it shows the raw id. ReplyBar then treats anything that is not a report number as
    // a plain name.
    val report = reportId.value?.let { r -> graph.reports.find(r)?.reportNo ?: r }

    TicketThreadScreen(
        t?.toUi(res), loadError, ReplyUi(replyText.value, report, shots.toList(), sending.value), scroll,
        object : ThreadActions {
            override fun back() = nav.back()
            // Bumping the counter is enough to reload, because the loading effect is keyed on it.
            override fun retry() { reload.intValue++ }
            override fun openReport(reportNo: String) = nav.navigate(ReportRoute(reportNo))
            // Does nothing before the ticket loads. The snack only shows when copyText reports
            // that the copy succeeded.
            override fun copyNumber() {
                t?.let { if (copyText(graph.host, it.number)) nav.snack(copied) }
            }
            // The new ticket starts with this ticket's service selected, or with none if the
            // ticket has no service.
            override fun newTicket() = nav.navigate(TicketNewRoute(t?.service?.id?.toString()))
            override fun attach() { attachSheet = true }
            override fun setText(text: String) { replyText.value = text }
            override fun removeReport() { reportId.value = null }
            override fun removeShot(shot: Shot) { shots.remove(shot) }
            // The send button is only enabled when there is text, a report or screenshots. So an
            // empty trimmed body always has an attachment: a report gives the auto-report wording,
            // and screenshots alone give the auto-shots wording.
            override fun send() {
                // A reply of only a report or screenshots says so in words: the server wants text.
                val body = replyText.value.trim().ifEmpty {
                    res.getString(if (reportId.value != null) Res.string.ticket_reply_auto_report else Res.string.ticket_reply_auto_shots)
                }
                // Runs in the composition's scope, so leaving the screen cancels a send that is
                // still in flight. Every reply state holder is passed in, so sendTicketReply can
                // read and change them after the launch.
                scope.launch { sendTicketReply(shots, graph, id, body, scroll, nav, sending, reportId, sendKey, thread, replyText, reload) }
            }
        },
    )

    // Choosing a report stores its clientId and closes the sheet. The screenshot option is null
    // once MAX_SHOTS screenshots are attached, so no more can be picked. Dismissing the sheet just
    // closes it.
    if (attachSheet) {
        AttachSheet(
            serviceReports,
            { reportId.value = it.clientId; attachSheet = false },
            if (shots.size < MAX_SHOTS) ({ attachSheet = false; pick() }) else null,
            { attachSheet = false },
        )
    }
}

@Composable
internal fun TicketThreadScreen(ui: ThreadUi?, error: String?, reply: ReplyUi, scroll: ScrollState, actions: ThreadActions) {
    val c = Nm.colors
    NmPage(
        title = stringResource(Res.string.ticket_thread_title),
        subtitle = ui?.number,
        onBack = actions::back,
        trailing = if (ui != null) {
            { IconButton(NmIcon.Copy, actions::copyNumber, contentDescription = stringResource(Res.string.ticket_copy_number)) }
        } else null,
        bottomBar = if (ui?.canReply == true) {
            { ReplyBar(reply, actions) }
        } else null,
        scrollable = false,
        contentPadding = PaddingValues(0.dp),
    ) {
        Column(
            Modifier.fillMaxSize().verticalScroll(scroll).padding(start = 16.dp, end = 16.dp, top = 6.dp, bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The order of branches matters. The error card needs both no ticket and an error, and
            // a loaded ticket always wins over a later error.
            when {
                ui == null && error != null -> NmCard {
                    Column(Modifier.fillMaxWidth().padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(stringResource(Res.string.ticket_load_failed), color = c.ink, style = NmType.rowBold)
                        Text(error, Modifier.padding(top = 6.dp), color = c.muted, style = NmType.note)
                        NmButton(stringResource(Res.string.tickets_retry), ThreadRetryAction(actions), Modifier.padding(top = 14.dp), style = BtnStyle.Ghost, small = true)
                    }
                }
                ui == null -> Box(Modifier.fillMaxWidth().padding(top = 40.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(Modifier.size(24.dp), color = c.navy, strokeWidth = 2.5.dp)
                }
                else -> {
                    NmCard {
                        Row(
                            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp),
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                            Column(Modifier.weight(1f)) {
                                Text(ui.title, color = c.ink, style = NmType.rowBold)
                                // An empty category, such as when both labels were missing, leaves
                                // no blank line.
                                if (ui.category.isNotEmpty()) Text(ui.category, Modifier.padding(top = 2.dp), color = c.muted, style = NmType.small)
                            }
                            Pill(ui.stateLabel, ui.tone)
                        }
                        CellGrid(
                            listOf(
                                Cell(stringResource(Res.string.ticket_cell_service), ui.service ?: stringResource(Res.string.ticket_no_service)),
                                Cell(stringResource(Res.string.ticket_cell_created), ui.created),
                            ),
                            topBorder = true,
                        )
                    }
                    ui.messages.forEach { Message(it, OpenReportAction(actions)) }
                    // A closed ticket has no reply bar. It offers a note and a button that opens a
                    // new ticket with the same service.
                    if (!ui.canReply) {
                        NoteRow(stringResource(Res.string.ticket_closed_note), icon = NmIcon.Info)
                        NmButton(stringResource(Res.string.ticket_closed_new), NewTicketAction(actions), icon = NmIcon.Msg, block = true)
                    }
                }
            }
        }
    }
}

@Composable
private fun Message(m: MessageUi, openReport: (String) -> Unit) {
    val c = Nm.colors
    val shape = RoundedCornerShape(12.dp)
    // Our staff's messages sit on the card with a staff-coloured edge; the user's on the tint.
    Column(
        Modifier.fillMaxWidth().clip(shape).background(if (m.staff) c.card else c.tint)
            .border(1.dp, if (m.staff) c.staffLine else c.line, shape).padding(horizontal = 14.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row {
            Text(m.author, Modifier.weight(1f), color = if (m.staff) c.navy else c.ink, style = NmType.smallBold)
            Text(m.time, color = c.faint, style = NmType.small)
        }
        Text(m.body, color = c.text, style = NmType.body)
        // Only images advance this counter, so they are numbered 1, 2, … regardless of reports.
        // For example, [Report, Image, Image] shows images 1 and 2.
        var image = 0
        m.attachments.forEach { a ->
            when (a) {
                is AttachmentUi.Report -> ReportAttachment(a.reportNo, a.summary, { openReport(a.reportNo) })
                is AttachmentUi.Image -> ImageAttachment(++image, a.url)
            }
        }
    }
}

@Composable
private fun ReplyBar(reply: ReplyUi, actions: ThreadActions) {
    BottomActionBar {
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // An id that is not a report number yet shows the plain report name; both open the report.
            reply.report?.let { r ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    ReportAttachment(r.takeIf(::isReportNo), null, { actions.openReport(r) }, Modifier.weight(1f))
                    IconButton(NmIcon.X, actions::removeReport, contentDescription = stringResource(Res.string.ticket_remove_cd))
                }
            }
            if (reply.shots.isNotEmpty()) {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Tapping a tile removes that shot from the reply.
                    reply.shots.forEach { s -> ShotTile(s, { actions.removeShot(s) }) }
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                NmTextField(
                    reply.text, actions::setText, stringResource(Res.string.ticket_reply_hint), Modifier.weight(1f),
                    multiline = true, minHeight = 52.dp, enabled = !reply.sending,
                )
                IconButton(NmIcon.File, actions::attach, contentDescription = stringResource(Res.string.ticket_attach_cd))
                NmButton(
                    stringResource(Res.string.ticket_send_cd), actions::send, icon = NmIcon.Send, small = true,
                    enabled = reply.text.isNotBlank() || reply.report != null || reply.shots.isNotEmpty(),
                    loading = reply.sending,
                )
            }
        }
    }
}
