package com.calvovex.client.feature.tickets

import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalUriHandler
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.calvovex.client.LocalAppGraph
import com.calvovex.client.core.diag.PublicNetwork
import com.calvovex.client.core.engine.ConnectTarget
import com.calvovex.client.core.model.ProductType
import com.calvovex.client.core.nav.LocalAppNav
import com.calvovex.client.core.nav.TicketDetailRoute
import com.calvovex.client.core.nav.TicketNewRoute
import com.calvovex.client.core.ui.components.NmBottomSheet
import com.calvovex.client.core.util.Texts
import com.calvovex.client.core.util.Time
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.product_proxy
import com.calvovex.client.resources.product_tunnel
import com.calvovex.client.resources.ticket_new_content_required
import com.calvovex.client.resources.ticket_new_network_retry
import com.calvovex.client.resources.ticket_new_pick_service
import com.calvovex.client.resources.ticket_new_report_attached
import com.calvovex.client.resources.ticket_new_report_pending
import com.calvovex.client.resources.ticket_new_report_with_site
import com.calvovex.client.resources.ticket_new_sending
import com.calvovex.client.resources.ticket_new_service_value
import com.calvovex.client.resources.ticket_new_subject_required
import com.calvovex.client.resources.ticket_new_too_many_shots
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource
import kotlin.coroutines.cancellation.CancellationException
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

@OptIn(ExperimentalUuidApi::class)
@Composable
fun TicketNewRouteScreen(route: TicketNewRoute) {
    val graph = LocalAppGraph.current
    val nav = LocalAppNav.current
    val scope = rememberCoroutineScope()

    val services by graph.services.services.collectAsStateWithLifecycle()
    val localReports by graph.reports.reports.collectAsStateWithLifecycle()
    // Stays null until the lookup finishes, and also when it fails, so the automatic subject must
    // handle a null network.
    val pub by produceState<PublicNetwork?>(null) { value = runCatching { graph.userNetwork() }.getOrNull() }

    val serviceId = rememberSaveable { mutableStateOf(route.serviceId ?: (graph.connection.selected.value as? ConnectTarget.Service)?.serviceId) }
    // A route that carries a report number defaults the problem to CannotConnect.
    val problem = rememberSaveable { mutableStateOf(route.problem ?: if (route.reportNo != null) Problem.CannotConnect.code else null) }
    val subject = rememberSaveable { mutableStateOf(route.title ?: "") }
    // A subject supplied by the route counts as edited, so it is never replaced by the automatic
    // one.
    val subjectEdited = rememberSaveable { mutableStateOf(route.title != null) }
    val content = rememberSaveable { mutableStateOf(route.note ?: "") }
    val site = rememberSaveable { mutableStateOf("") }
    // An explicit report number wins. Otherwise, when the route names a service, recentReport
    // picks from the reports known at this moment.
    val reportId = rememberSaveable { mutableStateOf(route.reportNo ?: route.serviceId?.let { recentReport(graph.reports.reports.value, it, Time.nowMs()) }) }
    // Shots, verdict, busy and errors use plain remember and are lost when the screen is
    // recreated.
    val shots = remember { mutableStateListOf<Shot>() }
    val verdict = remember { mutableStateOf<VerdictUi?>(null) }
    val busy = remember { mutableStateOf<String?>(null) }
    val errors = remember { mutableStateOf(FieldErrors()) }
    val showPicker = rememberSaveable { mutableStateOf(false) }
    val showReportSheet = rememberSaveable { mutableStateOf(false) }
    // Per-screen-instance idempotency key, survives recreation.
    val idemKey = rememberSaveable { Uuid.random().toString() }
    val scroll = rememberScrollState()
    val focusRoot = remember { FocusRequester() }
    val texts = Texts
    val uri = LocalUriHandler.current
    val tooManyShotsText = stringResource(Res.string.ticket_new_too_many_shots)

    val svc = serviceId.value?.let { id -> services?.firstOrNull { it.id == id } }
    // The automatic subject follows the service, problem and network until the user types a
    // subject.
    val shownSubject = if (subjectEdited.value) subject.value
        else autoSubject(texts, svc, Problem.of(problem.value), pub)
    // Only reports of the selected service that were not rejected can be attached.
    val serviceReports = serviceId.value?.let { id ->
        localReports.filter { it.serviceId == id && it.rejected == null }
    } ?: emptyList()
    val report = reportId.value?.let { id ->
        val local = localReports.firstOrNull { it.clientId == id || it.reportNo == id }
        // If no local report matches, the id itself is used as the number, but only when it has
        // report-number form.
        val no = local?.reportNo ?: id.takeIf(::isReportNo)
        val sub = when {
            // A site whose host contains a dot takes precedence over the attached or pending
            // wording.
            serviceId.value != null && siteHost(site.value).contains('.') -> Res.string.ticket_new_report_with_site
            no != null -> Res.string.ticket_new_report_attached
            else -> Res.string.ticket_new_report_pending
        }
        ReportCardUi(no, texts.getString(sub))
    }

    // A prefilled route moves focus into the form after a short pause.
    LaunchedEffect(Unit) {
        if (route.reportNo != null || route.problem != null) {
            delay(350)
            // A failed focus request is ignored.
            runCatching { focusRoot.requestFocus() }
        }
    }

    // The picker is capped at 8 images, scaled to 2560. Anything beyond the free slots is dropped
    // with a snackbar. With 5 shots attached and 6 picked, free is 3, so 3 are added and 3
    // discarded.
    val pick = graph.host.files.rememberImagePicker(8, 2560) { images ->
        val free = (8 - shots.size).coerceAtLeast(0)
        if (images.size > free) nav.snackbar(tooManyShotsText)

        images.take(free).forEach {
            shots += Shot(it, null) }
    }

    // Validates the form, then sends it in the background under the screen's idempotency key.
    fun submit() {
        // Ignores repeated taps while a send is in flight.
        if (busy.value != null) return
        val fieldErrors = FieldErrors(
            subj = if (shownSubject.isBlank()) Res.string.ticket_new_subject_required else null,
            desc = if (content.value.isBlank()) Res.string.ticket_new_content_required else null,
        )
        errors.value = fieldErrors
        if (fieldErrors.subj != null || fieldErrors.desc != null) {
            // Scrolls to the top so the field errors are visible.
            scope.launch { scroll.animateScrollTo(0) }
            return
        }
        verdict.value = null
        busy.value = texts.getString(Res.string.ticket_new_sending)
        scope.launch {
            try {
                // A retry after a failure sends the same idemKey, because the key lives as long as
                // the screen's saved state.
                val ticket = graph.tickets.create(
                    idemKey = idemKey,
                    serviceId = serviceId.value ?: svc?.id,
                    problem = Problem.of(problem.value),
                    subject = if (subjectEdited.value) subject.value else shownSubject,
                    content = content.value,
                    site = site.value,
                    reportId = reportId.value,
                    shots = shots.toList(),
                )
                nav.navigate(TicketDetailRoute(ticket.clientId, created = true))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                verdict.value = VerdictUi(title = texts.getString(Res.string.ticket_new_network_retry))
            } finally {
                // This clears busy on success, failure and cancellation alike, so the form and
                // Back are never left locked.
                busy.value = null
            }
        }
    }

    val serviceText = svc?.let {
        texts.getString(
            Res.string.ticket_new_service_value,
            texts.getString(if (it.type == ProductType.Tunnel) Res.string.product_tunnel else Res.string.product_proxy),
            it.id,
            it.exitIp,
        )
    }

    TicketNewScreen(
        TicketNewUi(
            serviceText,
            Problem.of(problem.value),
            shownSubject,
            content.value,
            site.value,
            report,
            report == null && serviceReports.isNotEmpty(),
            shots.toList(),
            verdict.value,
            busy.value,
            errors.value,
        ),
        object : TicketNewActions {
            override fun close() {
                // Back is ignored while a send is in flight.
                if (busy.value == null) nav.back()
            }
            override fun pickService() { showPicker.value = true }
            override fun setProblem(p: Problem) { problem.value = p.code }
            override fun setSubject(s: String) {
                subject.value = s
                subjectEdited.value = true
                // Typing clears only this field's error, leaving the other until the next submit.
                errors.value = errors.value.copy(subj = null)
            }
            override fun setContent(s: String) {
                content.value = s
                errors.value = errors.value.copy(desc = null)
            }
            override fun setSite(s: String) { site.value = s }
            override fun removeReport() { reportId.value = null }
            override fun attachReport() {
                // A single candidate is attached directly; otherwise the user chooses.
                if (serviceReports.size == 1) reportId.value = serviceReports.first().clientId
                else showReportSheet.value = true
            }
            override fun addShots() { pick() }
            override fun removeShot(shot: Shot) { shots.remove(shot) }
            override fun openUrl(url: String) { runCatching { uri.openUri(url) } }
            override fun submit() { submit() }
        },
        scroll,
        focusRoot,
    )

    if (showPicker.value) {
        NmBottomSheet(onDismiss = { showPicker.value = false }, title = stringResource(Res.string.ticket_new_pick_service)) {
            ServicePicker(
                services = services.orEmpty(),
                selected = serviceId.value,
                online = null,
                unset = false,
                onPick = { serviceId.value = it; showPicker.value = false },
            )
        }
    }

    if (showReportSheet.value) {
        AttachSheet(
            serviceReports,
            { reportId.value = it.clientId; showReportSheet.value = false },
            null,
            { showReportSheet.value = false },
        )
    }
}
