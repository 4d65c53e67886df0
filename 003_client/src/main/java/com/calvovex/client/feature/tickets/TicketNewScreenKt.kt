package com.calvovex.client.feature.tickets

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.calvovex.client.AppGraph
import com.calvovex.client.core.api.ApiException
import com.calvovex.client.core.api.contract.TicketCreateForm
import com.calvovex.client.core.api.http.ImagePart
import com.calvovex.client.core.diag.ReportDraft
import com.calvovex.client.core.model.ServiceSummary
import com.calvovex.client.core.nav.AppNav
import com.calvovex.client.core.nav.TicketNewRoute
import com.calvovex.client.core.nav.TicketRoute
import com.calvovex.client.core.util.Texts
import com.calvovex.client.diagnostics.api.DiagHttpException
import com.calvovex.client.feature.check.VerdictRules
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.ticket_moved
import com.calvovex.client.resources.ticket_moved_tail
import com.calvovex.client.resources.ticket_new_done
import com.calvovex.client.resources.ticket_new_err_content
import com.calvovex.client.resources.ticket_new_submitting
import com.calvovex.client.resources.ticket_new_testing_site
import com.calvovex.client.resources.ticket_new_uploading
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Validates the ticket form, runs the site test and report upload when asked for, creates the ticket
 * and handles the server's answers: an already open ticket (409), a verdict or field errors (422).
 */
private fun submit(
    shots: SnapshotStateList<Shot>,
    res: Texts,
    shownSubject: String,
    svc: ServiceSummary?,
    scope: CoroutineScope,
    busy: MutableState<String?>,
    problem: MutableState<String?>,
    content: MutableState<String>,
    serviceId: MutableState<String?>,
    site: MutableState<String>,
    reportId: MutableState<String?>,
    subjectEdited: MutableState<Boolean>,
    subject: MutableState<String>,
    errors: MutableState<FieldErrors>,
    verdict: MutableState<VerdictUi?>,
    graph: AppGraph,
    idemKey: String,
    nav: AppNav,
    scroll: ScrollState,
) {
    // A non-null busy text means a submission is already running, so a second tap does nothing.
    if (busy.value != null) return
    val chosen = Problem.of(problem.value)
    val p = chosen ?: Problem.Other
    val typed = content.value.trim()
    val sid = serviceId.value
    // A site only counts when a service is chosen and the host contains a dot; otherwise no site
    // test or report upload happens.
    val host = siteHost(site.value).takeIf { sid != null && it.contains('.') }
    // Nothing at all to send: ask for a description.
    if (typed.isEmpty() && reportId.value == null && shots.isEmpty() && host == null &&
        chosen == null && (!subjectEdited.value || subject.value.isBlank())
    ) {
        errors.value = FieldErrors(content = res.getString(Res.string.ticket_new_err_content))
        return
    }
    errors.value = FieldErrors()
    verdict.value = null
    val (subj, body) = ticketText(shownSubject, typed, fallbackSubject(res, svc, p))
    scope.launch {
        var reportNo: String? = null
        var images = shots.map { it.name }
        var keepShots = shots.toList()
        try {
            if (sid != null && host != null) {
                busy.value = res.getString(Res.string.ticket_new_testing_site, host)
                // When the engine state does not allow a test for this service, the report records
                // the site as not tested.
                val test = if (siteTestAllowed(graph.engine.state.value, sid)) {
                    graph.engine.testSite(host)
                } else {
                    notTested(site.value, host)
                }
                busy.value = res.getString(Res.string.ticket_new_uploading)
                val base = reportId.value?.let { graph.reports.content(it) }
                val draft = if (base != null) {
                    ReportDraft(
                        sid,
                        graph.reportBuilder.forTicket(
                            base,
                            typed.ifEmpty { null },
                            shots.size,
                            test,
                            graph.services.cachedProfile(sid),
                        ),
                    )
                } else {
                    // Uses the cached profile first; a failed fetch leaves the profile null
                    // instead of aborting the submission.
                    val profile = graph.services.cachedProfile(sid)
                        ?: runCatching { graph.services.profile(sid) }.getOrNull()
                    graph.reportBuilder.light(sid, profile, typed.ifEmpty { null }, shots.size, test)
                }
                reportNo = graph.reports.uploadNow(draft, shots.map { it.upload }).reportNo
                // The screenshots went with the report; the ticket doesn't carry them again.
                images = emptyList()
                keepShots = emptyList()
            } else if (reportId.value != null) {
                val report = graph.reports.find(reportId.value!!)
                // The uploading text is shown only for a known report that is not yet uploaded.
                if (report != null && !report.uploaded) {
                    busy.value = res.getString(Res.string.ticket_new_uploading)
                }
                reportNo = ensureUploaded(graph, reportId.value!!)
            }
            busy.value = res.getString(Res.string.ticket_new_submitting)
            val parts = keepShots.map { ImagePart(it.upload.name, it.upload.mime, it.upload.bytes) }
            // A service id that is not numeric is sent as null.
            val form = TicketCreateForm(sid?.toLongOrNull(), p.api, subj, body, reportNo, images.ifEmpty { null })
            val t = graph.api.createTicket(form, idemKey, parts)
            // The report can be linked only once the ticket id exists.
            reportNo?.let { graph.reports.linkTicket(it, t.id) }
            graph.tickets.refresh()
            nav.snack(res.getString(Res.string.ticket_new_done, t.number))
            nav.controller.navigate(TicketRoute(t.id.toString())) {
                // Removes the new-ticket screen from the back stack, so Back does not return to
                // the sent form.
                popUpTo<TicketNewRoute> { inclusive = true }
            }
        } catch (e: ApiException) {
            val openId = e.body?.openTicketId
            val v = e.body?.verdict
            if (e.status == 409 && openId != null) {
                // An open ticket already exists: keep what was typed as a reply draft there and go to it.
                ReplyDrafts.put(openId, ReplyDrafts.Draft(typed, reportNo ?: reportId.value, keepShots))
                graph.tickets.refresh()
                // A blank server message is replaced by the local text naming the open ticket.
                val why = e.message.trim().ifEmpty { res.getString(Res.string.ticket_moved, openId.toString()) }
                nav.snack(why + res.getString(Res.string.ticket_moved_tail))
                nav.controller.navigate(TicketRoute(openId.toString())) {
                    popUpTo<TicketNewRoute> { inclusive = true }
                }
            } else if (e.status == 422 && v != null && VerdictRules.ticketNote(v)) {
                verdict.value = VerdictUi(v.title, v.detail, v.action?.label, v.action?.url)
                scroll.animateScrollTo(0)
            } else if (e.status == 422 && v != null) {
                nav.snack(e.message)
            } else if (e.status == 422 && e.body?.fields != null) {
                val f = e.body?.fields ?: emptyMap()
                errors.value = FieldErrors(f["subject"]?.firstOrNull(), f["content"]?.firstOrNull())
                // Field errors for other keys show nothing on the form, so the message goes to a
                // snackbar.
                if (errors.value.subject == null && errors.value.content == null) {
                    nav.snack(e.message)
                }
            } else {
                nav.snack(e.message)
            }
        } catch (e: DiagHttpException) {
            nav.snack(e.message)
        } finally {
            // Busy is cleared on every path, so the form can be sent again after a failure.
            busy.value = null
        }
    }
}
