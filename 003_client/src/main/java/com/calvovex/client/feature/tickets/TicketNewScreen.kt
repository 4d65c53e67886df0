/*
 * Runs the new-ticket form. It turns what the user typed into a ticket subject and body, and on
 * submit it can run a site test and upload a diagnostic report before the ticket is created.
 * TicketNewRouteScreen holds all form state, builds an immutable TicketNewUi from it on each
 * recomposition, and passes user events back through a TicketNewActions object that writes to that
 * state. TicketNewScreen and its private composables only draw the TicketNewUi and call the
 * actions. The busy text is shared between the form and the coroutine that submit launches: while
 * it is set, a second submit or a close does nothing.
 */
package com.calvovex.client.feature.tickets

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.calvovex.client.AppGraph
import com.calvovex.client.LocalAppGraph
import com.calvovex.client.core.api.ApiException
import com.calvovex.client.core.api.contract.TicketCreateForm
import com.calvovex.client.core.api.http.ImagePart
import com.calvovex.client.core.diag.LocalReport
import com.calvovex.client.core.diag.PublicNetwork
import com.calvovex.client.core.diag.ReportDraft
import com.calvovex.client.core.engine.ConnectTarget
import com.calvovex.client.core.engine.EngineState
import com.calvovex.client.core.model.ProductType
import com.calvovex.client.core.model.ServiceSummary
import com.calvovex.client.core.nav.AppNav
import com.calvovex.client.core.nav.LocalAppNav
import com.calvovex.client.core.nav.TicketNewRoute
import com.calvovex.client.core.nav.TicketRoute
import com.calvovex.client.core.ui.components.Banner
import com.calvovex.client.core.ui.components.BottomActionBar
import com.calvovex.client.core.ui.components.IconButton
import com.calvovex.client.core.ui.components.IconTile
import com.calvovex.client.core.ui.components.ListRow
import com.calvovex.client.core.ui.components.NmBottomSheet
import com.calvovex.client.core.ui.components.NmButton
import com.calvovex.client.core.ui.components.NmChip
import com.calvovex.client.core.ui.components.NmPage
import com.calvovex.client.core.ui.components.NmTextField
import com.calvovex.client.core.ui.components.NoteRow
import com.calvovex.client.core.ui.components.RowDivider
import com.calvovex.client.core.ui.components.TextLink
import com.calvovex.client.core.ui.components.Tone
import com.calvovex.client.core.ui.components.dashedBorder
import com.calvovex.client.core.ui.components.handCursor
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.icons.NmIconView
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmColors
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.core.ui.theme.nmText
import com.calvovex.client.core.util.Texts
import com.calvovex.client.core.util.Time
import com.calvovex.client.diagnostics.api.DiagHttpException
import com.calvovex.client.diagnostics.model.SiteTest
import com.calvovex.client.feature.check.VerdictRules
import com.calvovex.client.platform.PickedImage
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.product_proxy
import com.calvovex.client.resources.product_tunnel
import com.calvovex.client.resources.ticket_category_other
import com.calvovex.client.resources.ticket_moved
import com.calvovex.client.resources.ticket_moved_tail
import com.calvovex.client.resources.ticket_new_add_shots
import com.calvovex.client.resources.ticket_new_attach_report
import com.calvovex.client.resources.ticket_new_attachments
import com.calvovex.client.resources.ticket_new_content
import com.calvovex.client.resources.ticket_new_done
import com.calvovex.client.resources.ticket_new_err_content
import com.calvovex.client.resources.ticket_new_more_shots
import com.calvovex.client.resources.ticket_new_note
import com.calvovex.client.resources.ticket_new_pick_service
import com.calvovex.client.resources.ticket_new_problem
import com.calvovex.client.resources.ticket_new_report_attached
import com.calvovex.client.resources.ticket_new_report_pending
import com.calvovex.client.resources.ticket_new_report_remove_cd
import com.calvovex.client.resources.ticket_new_report_with_site
import com.calvovex.client.resources.ticket_new_service
import com.calvovex.client.resources.ticket_new_service_value
import com.calvovex.client.resources.ticket_new_site
import com.calvovex.client.resources.ticket_new_site_hint
import com.calvovex.client.resources.ticket_new_subject
import com.calvovex.client.resources.ticket_new_submit
import com.calvovex.client.resources.ticket_new_submitting
import com.calvovex.client.resources.ticket_new_testing_site
import com.calvovex.client.resources.ticket_new_title
import com.calvovex.client.resources.ticket_new_too_many_shots
import com.calvovex.client.resources.ticket_new_uploading
import com.calvovex.client.resources.ticket_no_service
import com.calvovex.client.resources.ticket_report_name
import com.calvovex.client.resources.ticket_report_name_plain
import com.calvovex.client.resources.ticket_subject_domestic
import com.calvovex.client.resources.ticket_subject_where
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource

/** 从输入里取纯主机名：去首尾空白 / 协议，截掉空格、路径、查询、锚点之后的部分，统一小写 */
fun siteHost(input: String): String =
  input.trim().lowercase()
    .removePrefix("https://").removePrefix("http://")
    .substringBefore(' ').substringBefore('/').substringBefore('?').substringBefore('#')
    .lowercase()

/**
 * 自动工单标题：{产品}[大陆标记]{原因}[地点后缀]。
 * 本机探测判定在中国大陆(pub.countryCode=="CN") → 加大陆标记；否则无标记。「地区不对」时产品与原因之间用空格分隔、不加标记。
 * 地点后缀由 isp（去掉「中国」前缀）· region 拼成，空项略过。
 * 没选服务、没选问题或选了「其他」→ ""。
 */
internal fun autoSubject(res: Texts, svc: ServiceSummary?, p: Problem?, pub: PublicNetwork?): String {
  // An empty result leaves shownSubject empty, so ticketText then uses the first typed line or
  // fallbackSubject. For example, picking Problem.Other gives "" here, and the subject comes from
  // the content.
  if (svc == null || p == null || p == Problem.Other) return ""
  // Only ProductType.Tunnel gets the tunnel wording; every other type gets the proxy wording.
  val product = res.getString(
    if (svc.type == ProductType.Tunnel) Res.string.product_tunnel else Res.string.product_proxy
  )
  val r = res.getString(p.label)
  // A null pub (network lookup failed or not finished) adds no marker, because the countryCode
  // check is then false. Product and reason are joined with no space, unlike the WrongRegion form.
  val reason = if (p == Problem.WrongRegion) "$product $r"
               else "${product}${if (pub?.countryCode == "CN") res.getString(Res.string.ticket_subject_domestic) else ""}$r"
  // An isp that is exactly the 中国 prefix becomes blank and is dropped. With both parts present,
  // the suffix argument is "isp · region"; with only one part, it is that part alone.
  val where = listOfNotNull(
    pub?.isp?.removePrefix("中国")?.takeIf { it.isNotBlank() },
    pub?.region?.takeIf { it.isNotBlank() },
  ).joinToString(" · ")
  // The joined location is the format argument of ticket_subject_where, and the result is appended
  // to the reason.
  return if (where.isEmpty()) reason else reason + res.getString(Res.string.ticket_subject_where, where)
}

/**
 * 针对此服务最近、仍未绑定工单的报障 → 返回它的 clientId（判定复用用）。
 * 复用条件（且）：同服务 + createdAt 在 30 分钟内 + 本地 rejected==null（没被本地拒）+ ticketId==null（没绑过工单）。
 * createdAt 解析失败的条目跳过。
 */
fun recentReport(list: List<LocalReport>, serviceId: String, nowMs: Long): String? =
  list.mapNotNull { r ->
    val t = runCatching { Time.epochMs(r.createdAt) }.getOrNull() ?: return@mapNotNull null
    // 1_800_000 ms is 30 minutes, and the check is inclusive, so a report exactly 30 minutes old
    // still qualifies. Of the reports that match, maxByOrNull keeps the newest; an empty list
    // gives null.
    if (r.serviceId == serviceId && r.rejected == null && r.ticketId == null && nowMs - t <= 1_800_000L) r to t else null
  }.maxByOrNull { it.second }?.first?.clientId

/** 兜底标题：「产品 + 问题」，问题为「其他」时用「其他」分类文案；没有服务时不带产品。 */
private fun fallbackSubject(res: Texts, svc: ServiceSummary?, p: Problem): String {
  // With no service the product part is "", so the subject is just the problem or category label.
  val product = svc?.let { res.getString(if (it.type == ProductType.Tunnel) Res.string.product_tunnel else Res.string.product_proxy) } ?: ""
  return product + res.getString(if (p == Problem.Other) Res.string.ticket_category_other else p.label)
}

/**
 * 提交前从原始输入派生 (subject, report)，只对最终串截上限（subject 100 / report 10000 字符）。
 * - report：原样送，不补字段、不拼前缀；只在空/<3 字时用标题补（非空时标题在前、换行接原文）
 * - subject：用户填的标题（去首尾空白）；没填则取正文第一个非空行的前 40 字；不足 3 字用 fallback
 */
fun ticketText(subject: String, typed: String, fallback: String): Pair<String, String> {
  // The first line that is not blank, trimmed; "" when typed is empty or all whitespace.
  val firstLine = typed.lineSequence().firstOrNull { it.isNotBlank() }?.trim().orEmpty()
  // Example: subject "  " with typed "hi\nmore" gives firstLine "hi", which has fewer than 3
  // characters, so fallback is used. A subject of "Broken VPN" is kept as it is. take(100) also
  // caps a long fallback.
  val subj = subject.trim().ifEmpty { firstLine.take(40) }.let { if (it.length < 3) fallback else it }.take(100)
  // Example: typed "ok" (2 characters) gives body "subj\nok", and typed "" gives the body subj.
  // submit passes content that is already trimmed, so length counts only the text between outer
  // whitespace.
  val body = when {
    typed.length >= 3 -> typed
    typed.isEmpty() -> subj
    else -> subj + "\n" + typed
  }
  return subj to body.take(10_000)
}

/**
 * Owns the form state. Selections and text use rememberSaveable and survive recreation. Shots,
 * verdict, busy and errors use plain remember and start over after recreation.
 */
@OptIn(ExperimentalUuidApi::class)
@Composable
fun TicketNewRouteScreen(route: TicketNewRoute) {
    val graph = LocalAppGraph.current
    val nav = LocalAppNav.current
    val scope = rememberCoroutineScope()

    // The State object is kept as well as the delegate, so the service sheet can read the current
    // list through it.
    val servicesState = graph.services.services.collectAsStateWithLifecycle()
    val services by servicesState
    val localReports by graph.reports.reports.collectAsStateWithLifecycle()
    // Starts as null and is filled once by graph.userNetwork(). A failure leaves it null, and
    // autoSubject then adds neither the domestic marker nor a location suffix.
    val pub by produceState<PublicNetwork?>(null) { value = runCatching { graph.userNetwork() }.getOrNull() }

    // The route's service wins. If the route has none, the currently selected connection target is
    // used when it is a service; otherwise no service is selected.
    val serviceId = rememberSaveable { mutableStateOf(route.serviceId ?: (graph.connection.selected.value as? ConnectTarget.Service)?.serviceId) }
    // A route with a report number but no problem preselects CannotConnect. The problem is stored
    // as its code string, and Problem.of turns it back into a Problem.
    val problem = rememberSaveable { mutableStateOf(route.problem ?: if (route.reportNo != null) Problem.CannotConnect.code else null) }
    val subject = rememberSaveable { mutableStateOf(route.title ?: "") }
    // A title passed in by the route counts as user-written, so autoSubject never replaces it.
    val subjectEdited = rememberSaveable { mutableStateOf(route.title != null) }
    val content = rememberSaveable { mutableStateOf(route.note ?: "") }
    val site = rememberSaveable { mutableStateOf("") }
    // Computed once, at first composition. It is the route's reportNo, or the newest reusable
    // local report when the route names a service, looked up in the reports value current at that
    // moment.
    val reportId = rememberSaveable { mutableStateOf(route.reportNo ?: route.serviceId?.let { recentReport(graph.reports.reports.value, it, Time.nowMs()) }) }
    // Snapshot list, so adding or removing a shot recomposes the tiles and the add button.
    val shots = remember { mutableStateListOf<Shot>() }
    val verdict = remember { mutableStateOf<VerdictUi?>(null) }
    // Non-null while a send runs. It holds the progress text shown on the submit button, and
    // submit and close both check it.
    val busy = remember { mutableStateOf<String?>(null) }
    val errors = remember { mutableStateOf(FieldErrors()) }
    val showPicker = rememberSaveable { mutableStateOf(false) }
    val showReportSheet = rememberSaveable { mutableStateOf(false) }
    // Per-screen-instance idempotency key, survives recreation.
    val idemKey = rememberSaveable { Uuid.random().toString() }
    val scroll = rememberScrollState()
    val focusRoot = remember { FocusRequester() }
    // The Texts object itself; it resolves strings outside composition for autoSubject, the report
    // card and submit.
    val texts = Texts
    val uri = LocalUriHandler.current
    // Resolved here because the picker callback runs outside composition, where stringResource
    // cannot be called.
    val tooManyShotsText = stringResource(Res.string.ticket_new_too_many_shots)

    // Null when no service is chosen, when the services list is still null, or when the chosen id
    // is not in the list.
    val svc = serviceId.value?.let { id -> services?.firstOrNull { it.id == id } }
    // Until the user edits the subject, it is recomputed on every recomposition from the service,
    // the problem and the network info.
    val shownSubject = if (subjectEdited.value) subject.value
        else autoSubject(texts, svc, Problem.of(problem.value), pub)
    // Only reports of the selected service that were not rejected can be attached.
    val serviceReports = serviceId.value?.let { id ->
        localReports.filter { it.serviceId == id && it.rejected == null }
    } ?: emptyList()
    // reportId may hold a local clientId or a server report number, so the lookup matches either
    // field.
    val report = reportId.value?.let { id ->
        val local = localReports.firstOrNull { it.clientId == id || it.reportNo == id }
        // Uses the local report's number if there is one. Otherwise the id itself is shown when
        // isReportNo accepts it; with neither, the card shows the plain name.
        val no = local?.reportNo ?: id.takeIf(::isReportNo)
        // The with-site text comes first, even when a number exists, because submit builds and
        // uploads a new report whenever a service and a host with a dot are present.
        val sub = when {
            serviceId.value != null && siteHost(site.value).contains('.') -> Res.string.ticket_new_report_with_site
            no != null -> Res.string.ticket_new_report_attached
            else -> Res.string.ticket_new_report_pending
        }
        ReportCardUi(no, texts.getString(sub))
    }

    // A prefilled route moves focus into the form after a short pause.
    LaunchedEffect(Unit) {
        // Focus goes only to the content field, because focusRoot is attached only there.
        if (route.reportNo != null || route.problem != null) {
            delay(350)
            // runCatching drops a failed focus request, for example when the requester is not
            // attached to any field.
            runCatching { focusRoot.requestFocus() }
        }
    }

    // Picked images go through onImagesPicked, which adds only as many as there is room for and
    // shows a snack about the rest.
    val pick = graph.host.files.rememberImagePicker(MAX_SHOTS, SHOT_MAX_SIDE) { images ->
        onImagesPicked(shots, nav, tooManyShotsText, images)
    }

    // The service line is formatted from the product name, the service id and its exit IP; it is
    // null when no service is resolved.
    val serviceText = svc?.let {
        texts.getString(
            Res.string.ticket_new_service_value,
            texts.getString(if (it.type == ProductType.Tunnel) Res.string.product_tunnel else Res.string.product_proxy),
            it.id,
            it.exitIp,
        )
    }

    // canAttachReport is true only when no report is attached and the chosen service has at least
    // one attachable local report. shots.toList() gives the UI a plain list instead of the live
    // state list.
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
            // Stores the code, matching how the saveable problem state is kept.
            override fun setProblem(p: Problem) { problem.value = p.code }
            // Any edit, even clearing the field, marks the subject as edited, so autoSubject stops
            // filling it. An empty edited subject then falls through to the first content line in
            // ticketText.
            override fun setSubject(s: String) {
                subject.value = s
                subjectEdited.value = true
                // Clears only this field's error and leaves the content error as it is.
                errors.value = errors.value.copy(subject = null)
            }
            override fun setContent(s: String) {
                content.value = s
                errors.value = errors.value.copy(content = null)
            }
            // The site has no error slot, so nothing is cleared.
            override fun setSite(s: String) { site.value = s }
            // Only detaches the report; it stays in the local list and can be attached again.
            override fun removeReport() { reportId.value = null }
            override fun attachReport() {
                // A single candidate is attached directly; otherwise the user chooses.
                if (serviceReports.size == 1) reportId.value = serviceReports.first().clientId
                else showReportSheet.value = true
            }
            override fun addShots() { pick() }
            // Removes the shot by equality, so the tile's own Shot instance is the one removed.
            override fun removeShot(shot: Shot) { shots.remove(shot) }
            // A failure to open the link is dropped without any message.
            override fun openUrl(url: String) { runCatching { uri.openUri(url) } }
            override fun submit() {
                // Passes this composition's shownSubject and svc as values, and the state holders
                // themselves, so the coroutine can update progress, errors and the verdict later.
                submit(
                    shots, texts, shownSubject, svc, scope, busy, problem, content, serviceId, site, reportId,
                    subjectEdited, subject, errors, verdict, graph, idemKey, nav, scroll,
                )
            }
        },
        scroll,
        focusRoot,
    )

    // Picking a row in the sheet sets serviceId and closes the sheet, which recomposes svc, the
    // subject and the report candidates.
    if (showPicker.value) {
        NmBottomSheet(onDismiss = { showPicker.value = false }, title = stringResource(Res.string.ticket_new_pick_service)) {
            ServiceSheetContent(serviceId, showPicker, servicesState, texts)
        }
    }

    if (showReportSheet.value) {
        // The chosen report's clientId goes into reportId, and the sheet closes.
        AttachSheet(
            serviceReports,
            { onReportChosen(reportId, showReportSheet, it) },
            null,
            { showReportSheet.value = false },
        )
    }
}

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
    // Re-entry guard: a tap while a send is running does nothing.
    if (busy.value != null) return
    val chosen = Problem.of(problem.value)
    // chosen stays nullable for the nothing-to-send check, which needs to know that no chip was
    // picked. The ticket itself falls back to Other.
    val p = chosen ?: Problem.Other
    val typed = content.value.trim()
    val sid = serviceId.value
    val host = siteHost(site.value).takeIf { sid != null && it.contains('.') }
    // Nothing at all to send: ask for a description.
    if (typed.isEmpty() && reportId.value == null && shots.isEmpty() && host == null &&
        chosen == null && (!subjectEdited.value || subject.value.isBlank())
    ) {
        // Replaces all field errors, so any old subject error is cleared too.
        errors.value = FieldErrors(content = res.getString(Res.string.ticket_new_err_content))
        return
    }
    errors.value = FieldErrors()
    // An old verdict banner is removed before each new attempt.
    verdict.value = null
    // shownSubject can be "" here; ticketText then picks the first content line or the fallback.
    val (subj, body) = ticketText(shownSubject, typed, fallbackSubject(res, svc, p))
    // Set before the launch, so a second tap in the same frame is stopped by the guard above.
    busy.value = res.getString(Res.string.ticket_new_submitting)
    // Runs in the composition's scope, so the work is cancelled if the screen leaves composition.
    scope.launch {
        var reportNo: String? = null
        // images is the list of names sent in the form, and keepShots holds the files sent as
        // parts. The site path empties both.
        var images = shots.map { it.name }
        var keepShots = shots.toList()
        try {
            if (sid != null && host != null) {
                busy.value = res.getString(Res.string.ticket_new_testing_site, host)
                // The test goes through the engine only while connected to this very service.
                // Otherwise a SiteTest with no results records the input and the host.
                val test = if (siteTestAllowed(graph.engine.state.value, sid)) {
                    graph.engine.testSite(host)
                } else {
                    notTested(site.value, host)
                }
                busy.value = res.getString(Res.string.ticket_new_uploading)
                // Content of the attached report, if any, which becomes the base of the new
                // report.
                val base = reportId.value?.let { graph.reports.content(it) }
                // With a base, forTicket uses only the cached profile. Without one, a profile is
                // fetched when none is cached, and a failed fetch leaves it null.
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
                    val profile = graph.services.cachedProfile(sid)
                        ?: runCatching { graph.services.profile(sid) }.getOrNull()
                    graph.reportBuilder.light(sid, profile, typed.ifEmpty { null }, shots.size, test)
                }
                // The shots upload together with the draft, and the returned number becomes the
                // ticket's report number.
                reportNo = graph.reports.uploadNow(draft, shots.map { it.upload }).reportNo
                // The screenshots went with the report; the ticket doesn't carry them again.
                images = emptyList()
                keepShots = emptyList()
            } else if (reportId.value != null) {
                val report = graph.reports.find(reportId.value!!)
                // The uploading text appears only when the attached report is known and has not
                // been uploaded; ensureUploaded then supplies the number.
                if (report != null && !report.uploaded) {
                    busy.value = res.getString(Res.string.ticket_new_uploading)
                }
                reportNo = ensureUploaded(graph, reportId.value!!)
            }
            // Back to the submitting text for the ticket request itself.
            busy.value = res.getString(Res.string.ticket_new_submitting)
            val parts = keepShots.map { ImagePart(it.upload.name, it.upload.mime, it.upload.bytes) }
            // A service id that is not a number becomes null; an empty images list is sent as
            // null.
            val form = TicketCreateForm(sid?.toLongOrNull(), p.api, subj, body, reportNo, images.ifEmpty { null })
            // The same idemKey goes with every attempt made from this screen instance.
            val t = graph.api.createTicket(form, idemKey, parts)
            // Links the report to the new ticket only when a report number was obtained.
            reportNo?.let { graph.reports.linkTicket(it, t.id) }
            graph.tickets.refresh()
            nav.snack(res.getString(Res.string.ticket_new_done, t.number))
            // The new-ticket route is popped, so Back from the ticket does not return to this
            // form.
            nav.controller.navigate(TicketRoute(t.id.toString())) {
                popUpTo<TicketNewRoute> { inclusive = true }
            }
        } catch (e: ApiException) {
            // Both come from the error body and are null when the body or the field is missing.
            val openId = e.body?.openTicketId
            val v = e.body?.verdict
            // A 409 without an open ticket id falls through to the final branch and only shows a
            // snack.
            if (e.status == 409 && openId != null) {
                // An open ticket already exists: keep what was typed as a reply draft there and go to it.
                ReplyDrafts.put(openId, ReplyDrafts.Draft(typed, reportNo ?: reportId.value, keepShots))
                graph.tickets.refresh()
                // The server's message wins; a blank message is replaced by the moved text with
                // the open ticket id.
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
                // Only the first message for each field is shown.
                errors.value = FieldErrors(f["subject"]?.firstOrNull(), f["content"]?.firstOrNull())
                // A fields map that has neither key would show nothing inline, so the server
                // message goes to a snack instead.
                if (errors.value.subject == null && errors.value.content == null) {
                    nav.snack(e.message)
                }
            } else {
                nav.snack(e.message)
            }
        } catch (e: DiagHttpException) {
            // Errors of any other type are not caught here, but the finally block still clears
            // busy.
            nav.snack(e.message)
        } finally {
            // Runs after success, after every handled error and after navigation, so the button
            // always leaves its loading state.
            busy.value = null
        }
    }
}

/**
 * The scroll state is a parameter so a caller can keep or restore the position. The focus
 * requester is optional and attaches only to the content field.
 */
@Composable
internal fun TicketNewScreen(
    ui: TicketNewUi,
    actions: TicketNewActions,
    scroll: ScrollState = rememberScrollState(),
    contentFocus: FocusRequester? = null,
) {
    // The content scrolls its own column, so the page adds no scrolling or padding.
    NmPage(
        title = stringResource(Res.string.ticket_new_title),
        onBack = actions::close,
        backIcon = NmIcon.X,
        bottomBar = { BottomBar(ui, actions) },
        scrollable = false,
        contentPadding = PaddingValues(0.dp),
    ) {
        // The bold 12.5 label style is built once here and used for both section labels.
        TicketNewScreenContent(scroll, ui, actions, Nm.colors, nmText(12.5f, FontWeight.Bold), contentFocus)
    }
}

internal const val MAX_SHOT_COUNT = 8

/** Scrollable body of the new-ticket page: verdict banner, service, problem, subject, content, site, attachments and note. */
@Composable
private fun TicketNewScreenContent(
    scroll: ScrollState,
    ui: TicketNewUi,
    actions: TicketNewActions,
    c: NmColors,
    label: TextStyle,
    contentFocus: FocusRequester?,
) = Column(
    modifier = Modifier
        .fillMaxSize()
        .verticalScroll(scroll)
        .padding(start = 16.dp, top = 6.dp, end = 16.dp, bottom = 28.dp),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
) {
    // The banner is shown only while a verdict is set. Its link is added only when the verdict has
    // both an action label and a URL.
    ui.verdict?.let { verdict ->
        Banner(
            tone = Tone.Warn,
            modifier = Modifier.padding(bottom = 22.dp),
            title = verdict.title,
            text = verdict.detail?.let { AnnotatedString(it) },
            extra = if (verdict.actionLabel != null && verdict.actionUrl != null) {
                {
                    BannerLink(verdict, actions, c)
                }
            } else {
                null
            },
        )
    }
    // Read-only: typing is ignored, and a tap opens the service picker through pickService.
    NmTextField(
        value = ui.service ?: stringResource(Res.string.ticket_no_service),
        onValueChange = {},
        label = stringResource(Res.string.ticket_new_service),
        leadingIcon = NmIcon.Route,
        trailing = {
            DownChevron(c)
        },
        onClick = actions::pickService,
    )

    Text(
        stringResource(Res.string.ticket_new_problem),
        modifier = Modifier.padding(
            start = 2.dp,
            top = 22.dp,
            end = 2.dp,
            bottom = 8.dp,
        ),
        color = c.ink,
        style = label,
    )

    // Chips wrap onto new lines with 8 dp gaps between them.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        ProblemChips(
            ui = ui,
            actions = actions,
        )
    }

    NmTextField(
        value = ui.subject,
        onValueChange = actions::setSubject,
        label = stringResource(Res.string.ticket_new_subject),
        modifier = Modifier.padding(top = 22.dp),
        error = ui.errors.subject,
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
    )
    // Only this field takes the focus requester. previewFocus makes it look focused without real
    // focus.
    NmTextField(
        value = ui.content,
        onValueChange = actions::setContent,
        label = stringResource(Res.string.ticket_new_content),
        modifier = Modifier.padding(top = 18.dp),
        multiline = true,
        error = ui.errors.content,
        focusRequester = contentFocus,
        forceFocusedLook = ui.previewFocus,
    )

    // Shown only when a service is chosen, matching submit, which ignores the site without a
    // service.
    if (ui.service != null) {
        NmTextField(
            value = ui.site,
            onValueChange = actions::setSite,
            label = stringResource(Res.string.ticket_new_site),
            modifier = Modifier.padding(top = 18.dp),
            leadingIcon = NmIcon.Globe,
            placeholder = stringResource(Res.string.ticket_new_site_hint),
            keyboardOptions = KeyboardOptions(
                imeAction = ImeAction.Done,
                keyboardType = KeyboardType.Uri,
            ),
        )
    }

    Text(
        stringResource(Res.string.ticket_new_attachments),
        modifier = Modifier.padding(
            start = 2.dp,
            top = 22.dp,
            end = 2.dp,
            bottom = 8.dp,
        ),
        color = c.ink,
        style = label,
    )

    // Either the attached report card or the attach button is shown, and neither appears when
    // there are no candidates.
    if (ui.report != null) {
        ReportCard(
            r = ui.report,
            onRemove = actions::removeReport,
        )
    } else {
        if (ui.canAttachReport) {
            DashedButton(
                text = stringResource(Res.string.ticket_new_attach_report),
                icon = NmIcon.File,
                onClick = actions::attachReport,
            )
        }
    }

    if (ui.shots.isNotEmpty()) {
        // No top gap when nothing is above the tiles in this section; otherwise 10 dp.
        FlowRow(
            modifier = Modifier.padding(top = (if (ui.report == null && !ui.canAttachReport) 0 else 10).dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            ShotTiles(
                ui = ui,
                actions = actions,
            )
        }
    }

    // The add button disappears once MAX_SHOTS is reached; with shots already added, its text
    // shows the count.
    if (ui.shots.size < MAX_SHOTS) {
        // True when the add button is the first item of the attachments section, so it gets no top
        // padding.
        val first = ui.report == null && !ui.canAttachReport && ui.shots.isEmpty()
        DashedButton(
            text = if (ui.shots.isEmpty()) {
                stringResource(Res.string.ticket_new_add_shots)
            } else {
                stringResource(Res.string.ticket_new_more_shots, ui.shots.size)
            },
            icon = NmIcon.Image,
            onClick = actions::addShots,
            modifier = Modifier.padding(top = (if (first) 0 else 10).dp),
        )
    }

    NoteRow(
        text = stringResource(Res.string.ticket_new_note),
        modifier = Modifier.padding(
            start = 2.dp,
            top = 20.dp,
            end = 2.dp,
        ),
        icon = NmIcon.Clock,
    )
}

// Composables that lay out the problem chips and the shot tiles inside a flow row.

@Composable
private fun FlowRowScope.ProblemChips(ui: TicketNewUi, actions: TicketNewActions) {
    // One chip per Problem entry; a chip is selected when it equals ui.problem.
    Problem.entries.forEach { p ->
        NmChip(
            stringResource(p.label),
            selected = ui.problem == p,
            onClick = remember(actions, p) { { actions.setProblem(p) } },
        )
    }
}

@Composable
private fun FlowRowScope.ShotTiles(ui: TicketNewUi, actions: TicketNewActions) {
    // One tile per shot, in the order they were added.
    ui.shots.forEach { s ->
        ShotTile(s, onRemove = remember(actions, s) { { actions.removeShot(s) } })
    }
}

/** Приложить картинки: берём только до лимита (≤8), о лишних сообщаем. */
internal fun onImagesPicked(
    shots: SnapshotStateList<Shot>,
    nav: AppNav,
    tooMany: String,
    picked: List<PickedImage>,
) {
    // room can be negative when the list is already over the limit. coerceAtLeast(0) stops take
    // from throwing. Example: with 6 shots and 4 picked, room is 2, so a snack shows and 2 images
    // are added.
    val room = MAX_SHOTS - shots.size
    if (picked.size > room) nav.snack(tooMany)
    shots.addAll(picked.take(room.coerceAtLeast(0)).map { it.toShot() })
}

/** Лист выбора услуги: список услуг и пункт «без услуги»; выбор закрывает лист. */
@Composable
private fun ColumnScope.ServiceSheetContent(
    serviceId: MutableState<String?>,
    picker: MutableState<Boolean>,
    services: State<List<ServiceSummary>?>,
    res: Texts,
) {
    // While services are not loaded, the list is empty and only the no-service row shows.
    val all = servicesOf(services).orEmpty()
    all.forEachIndexed { i, s ->
        if (i > 0) RowDivider()
        // The subtitle joins the exit IP and region label that are not blank; a check mark marks
        // the current choice.
        ListRow(
            title = serviceLabel(res, s.type, s.id),
            subtitle = listOf(s.exitIp, s.regionLabel).filter { it.isNotBlank() }.joinToString(" · "),
            icon = NmIcon.Route,
            onClick = {
                setServiceId(serviceId, s.id)
                setPicker(picker, false)
            },
            trailing = if (s.id == serviceIdOf(serviceId)) {
                { NmIconView(NmIcon.Check) }
            } else null,
        )
    }
    // The divider before the no-service row appears only when there are service rows above it.
    if (servicesOf(services).orEmpty().isNotEmpty()) RowDivider()
    // This row is checked when no service is chosen; picking it sets serviceId to null.
    ListRow(
        title = stringResource(Res.string.ticket_no_service),
        icon = NmIcon.Msg,
        onClick = {
            setServiceId(serviceId, null)
            setPicker(picker, false)
        },
        trailing = if (serviceIdOf(serviceId) == null) {
            { NmIconView(NmIcon.Check) }
        } else null,
    )
}

/** Выбор приложенной сводки: подставляем clientId и закрываем лист. */
private fun onReportChosen(
    reportId: MutableState<String?>,
    reportSheet: MutableState<Boolean>,
    r: LocalReport,
) {
    // The clientId is stored, so the report card lookup matches on clientId.
    setReportId(reportId, r.clientId)
    setReportSheet(reportSheet, false)
}

@Composable
private fun BottomBar(ui: TicketNewUi, actions: TicketNewActions) {
    // The button label doubles as the progress text: it shows busy while a send runs.
    BottomActionBar {
        NmButton(
            text = ui.busy ?: stringResource(Res.string.ticket_new_submit),
            onClick = actions::submit,
            modifier = Modifier.weight(1f),
            icon = NmIcon.Send,
            loading = ui.busy != null,
        )
    }
}

@Composable
private fun ColumnScope.BannerLink(v: VerdictUi, actions: TicketNewActions, c: NmColors) {
    // The caller shows the link only when both the label and the URL are set.
    val label = v.actionLabel ?: return
    // The tap checks actionUrl again and opens it only when it is set.
    TextLink(
        text = label,
        onClick = { v.actionUrl?.let(actions::openUrl) },
        modifier = Modifier.padding(top = 6.dp),
        color = c.warn,
    )
}

// Чтение и запись состояний листов и выбора.
private fun servicesOf(services: State<List<ServiceSummary>?>): List<ServiceSummary>? = services.value
/**
 * Thin readers and writers, so the sheets change shared state only through these calls.
 */
private fun serviceIdOf(serviceId: MutableState<String?>): String? = serviceId.value
private fun setServiceId(serviceId: MutableState<String?>, id: String?) { serviceId.value = id }
private fun setPicker(picker: MutableState<Boolean>, open: Boolean) { picker.value = open }
private fun setReportId(reportId: MutableState<String?>, id: String?) { reportId.value = id }
private fun setReportSheet(sheet: MutableState<Boolean>, open: Boolean) { sheet.value = open }

/** Обработчик ввода, который ничего не делает. */
private fun ignoreInput(@Suppress("UNUSED_PARAMETER") s: String) {}

@Composable
private fun DownChevron(c: NmColors) {
    // Trailing chevron on the read-only service field.
    NmIconView(NmIcon.Down, size = 19.dp, tint = c.muted)
}

// Card row for an attached report: an icon tile, the report name and subtitle, and a remove button.
@Composable
private fun ReportCard(r: ReportCardUi, onRemove: () -> Unit) {
    // Tinted card with a 12 dp rounded border.
    val c = Nm.colors
    val shape = RoundedCornerShape(12.dp)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(c.tint)
            .border(1.dp, c.liveLine, shape)
            .padding(start = 12.dp, end = 10.dp, top = 11.dp, bottom = 11.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        IconTile(NmIcon.File, Modifier, 34.dp, 9.dp, 18.dp, c.card, c.navy)
        // The weighted column takes the space between the icon tile and the remove button.
        Column(Modifier.weight(1f)) {
            // Falls back to the plain name when no report number has been issued yet
            val name = r.reportNo?.let { stringResource(Res.string.ticket_report_name, it) }
                ?: stringResource(Res.string.ticket_report_name_plain)
            // Held to one line.
            Text(name, color = c.ink, maxLines = 1, style = nmText(13f, FontWeight.Bold))
            Text(r.sub, color = c.muted, style = NmType.tiny)
        }
        // The icon art is missing, so IconButton shows the button's word.
        IconButton(NmIcon.X, onRemove, size = 34.dp, tint = c.muted, contentDescription = stringResource(Res.string.ticket_new_report_remove_cd))
    }
}

/**
 * Full-width 44 dp button with a dashed border and a button role; used for attaching a report and
 * adding screenshots.
 */
@Composable
private fun DashedButton(
    text: String,
    icon: NmIcon,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val t = Nm.colors
    val shape = RoundedCornerShape(12.dp)
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(44.dp)
            .clip(shape)
            .background(t.card)
            .dashedBorder(t.dashLine, 12.dp)
            .handCursor()
            .clickable(role = Role.Button, onClick = onClick),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        NmIconView(icon, size = 17.dp, tint = t.muted)
        Text(text, style = NmType.bodySemi, color = t.muted)
    }
}

// A site test is only allowed while connected to the very service the ticket is about.
fun siteTestAllowed(state: EngineState, serviceId: String): Boolean =
    state is EngineState.Connected && (state.target as? ConnectTarget.Service)?.serviceId == serviceId

/**
 * Records the trimmed raw input and the host with an empty result list, for cases where the engine
 * did not run the test.
 */
fun notTested(input: String, host: String): SiteTest = SiteTest(input.trim(), host, emptyList())
