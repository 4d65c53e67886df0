/*
 * Turns either a queued LocalReport or a server Report into one ReportUi and renders it as a
 * detail page with a state pill, the summary and ticket and copy actions. ReportRouteScreen first
 * searches the collected local report list for the id. Only when that fails and isReportNo accepts
 * the id does it fetch the full report from the server, keeping the result and any error in
 * remembered state. It also checks the ticket link against the collected ticket list and passes
 * navigation, clipboard and retry callbacks into the stateless ReportScreen. ReportScreen shows an
 * error card, a spinner or the full content, depending on which of ui and error are set.
 */
package com.calvovex.client.feature.report

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.toRoute
import com.calvovex.client.LocalAppGraph
import com.calvovex.client.core.diag.LocalReport
import com.calvovex.client.core.nav.LocalAppNav
import com.calvovex.client.core.nav.TicketNewRoute
import com.calvovex.client.core.nav.TicketRoute
import com.calvovex.client.core.ui.components.BtnStyle
import com.calvovex.client.core.ui.components.IconTile
import com.calvovex.client.core.ui.components.NmButton
import com.calvovex.client.core.ui.components.NmCard
import com.calvovex.client.core.ui.components.NmPage
import com.calvovex.client.core.ui.components.NoteRow
import com.calvovex.client.core.ui.components.Pill
import com.calvovex.client.core.ui.components.SectionHeader
import com.calvovex.client.core.ui.components.Sections
import com.calvovex.client.core.ui.components.Tone
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.core.ui.theme.nmText
import com.calvovex.client.core.util.DeviceTexts
import com.calvovex.client.core.util.Texts
import com.calvovex.client.core.util.Time
import com.calvovex.client.core.util.deviceString
import com.calvovex.client.diagnostics.api.DiagHttpException
import com.calvovex.client.diagnostics.model.Report
import com.calvovex.client.diagnostics.report.Conclusion
import com.calvovex.client.diagnostics.util.Sizes
import com.calvovex.client.feature.tickets.copyText
import com.calvovex.client.feature.tickets.isReportNo
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.report_conclusion
import com.calvovex.client.resources.report_conclusion_note
import com.calvovex.client.resources.report_copied
import com.calvovex.client.resources.report_copy
import com.calvovex.client.resources.report_load_failed
import com.calvovex.client.resources.report_meta
import com.calvovex.client.resources.report_meta_plain
import com.calvovex.client.resources.report_no_pending
import com.calvovex.client.resources.report_see_ticket
import com.calvovex.client.resources.report_state_rejected
import com.calvovex.client.resources.report_state_uploaded
import com.calvovex.client.resources.report_state_uploading
import com.calvovex.client.resources.report_state_waiting
import com.calvovex.client.resources.report_ticket
import com.calvovex.client.resources.report_title
import com.calvovex.client.resources.report_waiting_note
import com.calvovex.client.resources.tickets_retry
import org.jetbrains.compose.resources.stringResource

/**
 * Detail page for one diagnostic report: taken from the local queue while it is there,
 * otherwise looked up on the server by its report number.
 */

fun LocalReport.toUi(online: Boolean, res: Texts = Texts): ReportUi {
    // State precedence is receipt first, then rejection, then delay or being offline. A report
    // with both receipt and rejected set shows Uploaded, and an offline report shows Waiting even
    // with no delay reason. Only an online report with none of the three set shows Uploading.
    val state = when {
        receipt != null -> ReportState.Uploaded
        rejected != null -> ReportState.Rejected
        delayed != null || !online -> ReportState.Waiting
        else -> ReportState.Uploading
    }
    // The creation time falls back to the raw createdAt string if Time.full throws. The size comes
    // from the receipt once uploaded and from Sizes.display(sizeBytes) otherwise. usable stays
    // null while there is no content.
    return ReportUi(
        number = reportNo,
        meta = res.getString(
            Res.string.report_meta,
            runCatching { Time.full(createdAt) }.getOrDefault(createdAt),
            serviceId,
            receipt?.sizeDisplay ?: Sizes.display(sizeBytes)
        ),
        state = state,
        note = when (state) {
            // Only Rejected and Waiting carry a note. When Waiting has no delay reason, for
            // example because the device is just offline, the generic waiting note is used.
            ReportState.Rejected -> rejected
            ReportState.Waiting -> delayed ?: res.getString(Res.string.report_waiting_note)
            else -> null
        },
        summary = summary,
        serviceId = serviceId,
        ticketId = ticketId?.toString(),
        usable = content?.let { Conclusion.usable(it) },
    )
}

/**
 * A report fetched from the server is shown as Uploaded, and its content is passed to
 * Conclusion.usable without a null check.
 */
fun Report.toUi(res: Texts = Texts): ReportUi = ReportUi(
    number = reportNo,
    // Only mention the service when the report is linked to one.
    meta = if (serviceId != null)
        res.getString(Res.string.report_meta, createdDisplay, serviceId.toString(), sizeDisplay)
    else
        res.getString(Res.string.report_meta_plain, createdDisplay, sizeDisplay),
    state = ReportState.Uploaded,
    summary = summary,
    serviceId = serviceId?.toString(),
    ticketId = ticketId?.toString(),
    usable = Conclusion.usable(content),
)

/**
 * reportId may be a local client id or a server report number. The local queue is tried first and
 * the server is only a fallback.
 */
@Composable
fun ReportRouteScreen(reportId: String) {
    val graph = LocalAppGraph.current
    val nav = LocalAppNav.current
    val res = Texts
    val reports by graph.reports.reports.collectAsStateWithLifecycle()
    val online by graph.network.online.collectAsStateWithLifecycle()
    val tickets by graph.tickets.tickets.collectAsStateWithLifecycle()
    // Matching on either id means the same route keeps resolving once a queued report has been
    // given its report number.
    val local = reports.firstOrNull { it.clientId == reportId || it.reportNo == reportId }
    // remote and loadError are remembered, so a fetched report or error outlives recomposition but
    // not leaving the screen.
    var remote by remember { mutableStateOf<Report?>(null) }
    var loadError by remember { mutableStateOf<String?>(null) }
    // onRetry increments this counter only when there is no local copy. Because it is an effect
    // key, the increment restarts the server fetch below.
    var reportsReload by remember { mutableIntStateOf(0) }
    // The snackbar text is read here during composition because the onCopy lambda runs later,
    // outside composition. The snackbar only appears when copyText reports success.
    val copiedMsg = stringResource(Res.string.report_copied)

    // Only a server report number can be looked up; a client id missing from the local list has nowhere
    // else to come from.
    LaunchedEffect(reportId, local == null, reportsReload) {
        // The effect is keyed on local == null so it runs again when the report appears in or
        // drops out of the local list. Only DiagHttpException is caught and shown. A successful
        // fetch clears an earlier error, while a failed one leaves any previous remote value in
        // place.
        if (local == null && isReportNo(reportId)) {
            try {
                remote = graph.reports.full(reportId)
                loadError = null
            } catch (e: DiagHttpException) {
                loadError = e.message
            }
        }
    }

    // A local copy takes priority over a fetched one, so queue state such as Waiting or Rejected
    // wins while the report is still queued.
    val ui = local?.toUi(online, res) ?: remote?.toUi(res)
    // Drop the ticket link when the ticket list is known and doesn't contain it.
    val linkedTicketId = ui?.ticketId?.takeIf { id -> tickets?.any { it.id.toString() == id } ?: true }
    // The filtered id replaces ui's ticketId. While tickets is still null, the ?: true keeps the
    // link. With a loaded list that lacks the id, the link becomes null and the screen offers to
    // open a new ticket instead.
    ReportScreen(
        ui = ui?.copy(ticketId = linkedTicketId),
        error = loadError,
        onBack = nav::back,
        onTicket = {
            ui?.let {
                // The new ticket refers to the local client id when the report is queued, since
                // the report number may still be null. Otherwise it uses the server number.
                // serviceId is passed as is, including null.
                nav.navigate(TicketNewRoute(it.serviceId, local?.clientId ?: it.number, "cannot_connect"))
            }
        },
        onSeeTicket = { id ->
            // If that ticket is the screen right below, go back to it instead of stacking another copy.
            val below = nav.controller.previousBackStackEntry
            if (below?.destination?.hasRoute<TicketRoute>() == true
                && below.toRoute<TicketRoute>().ticketId == id
            ) {
                nav.back()
            } else {
                nav.navigate(TicketRoute(id))
            }
        },
        onCopy = { no -> if (copyText(graph.host, no)) nav.snack(copiedMsg) },
        onRetry = { if (local != null) graph.reports.retry() else reportsReload++ },
    )
}

/**
 * Stateless view: everything it shows comes from ui and error, and every action goes back through
 * the callbacks.
 */
@Composable
fun ReportScreen(
    ui: ReportUi?,
    error: String?,
    onBack: () -> Unit,
    onTicket: () -> Unit,
    onSeeTicket: (String) -> Unit,
    onCopy: (String) -> Unit,
    onRetry: () -> Unit,
) {
    val c = Nm.colors
    NmPage(
        title = stringResource(Res.string.report_title),
        onBack = onBack,
    ) {
        // error only matters while ui is null. If a report is available, a stale error is ignored
        // and the report is shown.
        if (ui == null && error != null) {
            // The lookup failed: say so and offer a retry.
            NmCard {
                Column(Modifier.fillMaxWidth().padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        stringResource(Res.string.report_load_failed),
                        color = c.ink,
                        style = NmType.rowBold,
                    )
                    Text(
                        error,
                        style = NmType.note,
                        color = c.muted,
                        modifier = Modifier.padding(top = 6.dp),
                    )
                    NmButton(
                        stringResource(Res.string.tickets_retry),
                        onRetry,
                        Modifier.padding(top = 14.dp),
                        style = BtnStyle.Ghost,
                        small = true,
                    )
                }
            }
        } else if (ui == null) {
            // Lookup in flight.
            Box(Modifier.fillMaxWidth().padding(top = 40.dp), contentAlignment = Alignment.Center) {
                // A spinner is shown whenever there is neither a report nor an error.
                CircularProgressIndicator(Modifier.size(24.dp), color = c.navy, strokeWidth = 2.5.dp)
            }
        } else {
            Sections {
                Column {
                    NmCard {
                        Row(
                            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            IconTile(NmIcon.File, size = 40.dp, radius = 10.dp, iconSize = 20.dp)
                            Column(Modifier.weight(1f)) {
                                // A report still without a server number shows the pending
                                // placeholder in the muted color instead of an empty title.
                                Text(
                                    ui.number ?: stringResource(Res.string.report_no_pending),
                                    color = if (ui.number != null) c.ink else c.muted,
                                    style = nmText(15f, FontWeight.Bold),
                                    maxLines = 1,
                                )
                                Text(ui.meta, style = NmType.small, color = c.muted, maxLines = 1)
                            }
                            // This when covers all four ReportState values, so adding a state
                            // forces a new pill here.
                            when (ui.state) {
                                ReportState.Uploaded -> Pill(stringResource(Res.string.report_state_uploaded), Tone.Ok)
                                ReportState.Uploading -> Pill(stringResource(Res.string.report_state_uploading), Tone.Info)
                                ReportState.Waiting -> Pill(stringResource(Res.string.report_state_waiting), Tone.Warn)
                                ReportState.Rejected -> Pill(stringResource(Res.string.report_state_rejected), Tone.Bad)
                            }
                        }
                    }
                    // Rejected notes use the alert icon in the bad color. Waiting notes use the
                    // info icon in the faint color.
                    ui.note?.let {
                        NoteRow(
                            it,
                            Modifier.padding(start = 2.dp, top = 10.dp, end = 2.dp),
                            icon = if (ui.state == ReportState.Rejected) NmIcon.Alert else NmIcon.Info,
                            iconTint = if (ui.state == ReportState.Rejected) c.bad else c.faint,
                        )
                    }
                }
                Column {
                    SectionHeader(
                        stringResource(Res.string.report_conclusion),
                        trailing = stringResource(Res.string.report_conclusion_note),
                    )
                    NmCard {
                        // The summary goes through emphasize so first-hop counts stand out within
                        // the plain text.
                        Text(
                            emphasize(ui.summary),
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
                            color = c.text,
                            style = nmText(13f, lineHeight = 1.65f),
                        )
                    }
                    // The automatic-report note appears only when no ticket is linked, which pairs
                    // it with the new-ticket button below.
                    if (ui.ticketId == null) {
                        NoteRow(
                            deviceString(DeviceTexts.reportAutoNote),
                            Modifier.padding(start = 2.dp, top = 14.dp, end = 2.dp),
                            icon = NmIcon.Info,
                        )
                    }
                    Column(Modifier.padding(top = 18.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        if (ui.ticketId != null) {
                            NmButton(
                                stringResource(Res.string.report_see_ticket, ui.ticketId),
                                { onSeeTicket(ui.ticketId) },
                                icon = NmIcon.Msg,
                                block = true,
                            )
                        } else {
                            // Opening a ticket is disabled for rejected reports. Every other state
                            // allows it.
                            NmButton(
                                stringResource(Res.string.report_ticket),
                                onTicket,
                                icon = NmIcon.Msg,
                                block = true,
                                enabled = ui.state != ReportState.Rejected,
                            )
                        }
                        // The button is disabled while number is null, and the lambda checks
                        // number again before calling onCopy.
                        NmButton(
                            stringResource(Res.string.report_copy),
                            { ui.number?.let(onCopy) },
                            icon = NmIcon.Copy,
                            style = BtnStyle.Ghost,
                            block = true,
                            enabled = ui.number != null,
                        )
                    }
                }
            }
        }
    }
}

/** Bolds every first-hop count ("入口 N") in the summary. */
@Composable
private fun emphasize(text: String): AnnotatedString {
    // The colour is read in composable scope before building the string, and the builder then only
    // uses the captured value.
    val ink = Nm.colors.ink
    return buildAnnotatedString {
        var from = 0
        // Worked example for "A 入口 3 B": the match covers indices 2..5, so "A " is appended plain,
        // "入口 3" bold, and from becomes 6. \d+ is greedy, so "入口 12" bolds both digits.
        Regex("入口 \\d+").findAll(text).forEach { hit ->
            append(text.substring(from, hit.range.first))
            pushStyle(SpanStyle(color = ink, fontWeight = FontWeight.Bold))
            append(hit.value)
            pop()
            // range.last is inclusive, hence the +1, so the next plain segment starts right after
            // the match.
            from = hit.range.last + 1
        }
        // This appends the tail after the last match. With no match at all, the whole text is
        // appended unstyled.
        append(text.substring(from))
    }
}
