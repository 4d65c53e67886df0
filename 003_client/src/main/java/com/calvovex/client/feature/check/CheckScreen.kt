/*
 * Runs a connectivity check for one service and renders it as a single report page.
 * CheckRouteScreen keys a LaunchedEffect on the service id and a run counter. The effect fetches
 * the service detail and profile, starts a server-side probe alongside, and collects the engine's
 * check stream into Compose state. buildCheckUi folds that state into a plain CheckUi model of
 * four row groups and a banner, and conclusion picks the banner verdict once a final result
 * exists. CheckScreen and its private composables draw that model, and the CheckActions callbacks
 * lead back into the route: again bumps the counter to restart the effect, and report builds and
 * submits a report through makeReport.
 */
package com.calvovex.client.feature.check

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.calvovex.client.AppGraph
import com.calvovex.client.LocalAppGraph
import com.calvovex.client.core.api.ApiException
import com.calvovex.client.core.api.contract.ServerCheck
import com.calvovex.client.core.engine.CheckProgress
import com.calvovex.client.core.engine.CheckRequest
import com.calvovex.client.core.engine.CheckResult
import com.calvovex.client.core.engine.ConnectTarget
import com.calvovex.client.core.model.ProductType
import com.calvovex.client.core.model.ServiceDetail
import com.calvovex.client.core.model.ServiceProfile
import com.calvovex.client.core.model.ServiceStatus
import com.calvovex.client.core.model.lineLabel
import com.calvovex.client.core.nav.AppNav
import com.calvovex.client.core.nav.LocalAppNav
import com.calvovex.client.core.nav.ReportRoute
import com.calvovex.client.core.ui.components.Banner
import com.calvovex.client.core.ui.components.BtnStyle
import com.calvovex.client.core.ui.components.NmButton
import com.calvovex.client.core.ui.components.NmCard
import com.calvovex.client.core.ui.components.NmPage
import com.calvovex.client.core.ui.components.RowDivider
import com.calvovex.client.core.ui.components.TextLink
import com.calvovex.client.core.ui.components.Tone
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.icons.NmIconView
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmColors
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.core.util.DeviceTexts
import com.calvovex.client.core.util.LocalHostKind
import com.calvovex.client.core.util.Texts
import com.calvovex.client.core.util.Time
import com.calvovex.client.core.util.fixed
import com.calvovex.client.platform.HostKind
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.check_again
import com.calvovex.client.resources.check_busy_connected
import com.calvovex.client.resources.check_dns
import com.calvovex.client.resources.check_dns_bad
import com.calvovex.client.resources.check_dns_ok
import com.calvovex.client.resources.check_down_blocked_title
import com.calvovex.client.resources.check_down_text
import com.calvovex.client.resources.check_down_title
import com.calvovex.client.resources.check_exit
import com.calvovex.client.resources.check_exit_bad_text
import com.calvovex.client.resources.check_exit_bad_title
import com.calvovex.client.resources.check_exit_match
import com.calvovex.client.resources.check_exit_mismatch
import com.calvovex.client.resources.check_failed
import com.calvovex.client.resources.check_group_conn
import com.calvovex.client.resources.check_group_local
import com.calvovex.client.resources.check_group_matrix
import com.calvovex.client.resources.check_group_matrix_tunnel
import com.calvovex.client.resources.check_group_server
import com.calvovex.client.resources.check_handshake
import com.calvovex.client.resources.check_handshake_line
import com.calvovex.client.resources.check_ipv6
import com.calvovex.client.resources.check_ipv6_bad
import com.calvovex.client.resources.check_ipv6_ok
import com.calvovex.client.resources.check_latency
import com.calvovex.client.resources.check_load_failed
import com.calvovex.client.resources.check_mbps
import com.calvovex.client.resources.check_mx_blocked
import com.calvovex.client.resources.check_mx_entry
import com.calvovex.client.resources.check_mx_in_use
import com.calvovex.client.resources.check_mx_legend
import com.calvovex.client.resources.check_mx_ms
import com.calvovex.client.resources.check_mx_skipped
import com.calvovex.client.resources.check_net
import com.calvovex.client.resources.check_net_none
import com.calvovex.client.resources.check_net_value
import com.calvovex.client.resources.check_not_tested
import com.calvovex.client.resources.check_ok_title
import com.calvovex.client.resources.check_partial_and
import com.calvovex.client.resources.check_partial_entries
import com.calvovex.client.resources.check_partial_lines
import com.calvovex.client.resources.check_partial_queued
import com.calvovex.client.resources.check_partial_reported
import com.calvovex.client.resources.check_partial_text
import com.calvovex.client.resources.check_partial_title
import com.calvovex.client.resources.check_period
import com.calvovex.client.resources.check_report
import com.calvovex.client.resources.check_report_failed
import com.calvovex.client.resources.check_running_0
import com.calvovex.client.resources.check_running_1
import com.calvovex.client.resources.check_running_2
import com.calvovex.client.resources.check_running_3
import com.calvovex.client.resources.check_running_title
import com.calvovex.client.resources.check_seconds
import com.calvovex.client.resources.check_server_failed
import com.calvovex.client.resources.check_server_failed_name
import com.calvovex.client.resources.check_speed
import com.calvovex.client.resources.check_subtitle
import com.calvovex.client.resources.check_testing
import com.calvovex.client.resources.check_timing
import com.calvovex.client.resources.check_title
import com.calvovex.client.resources.check_waiting
import com.calvovex.client.resources.net_none
import com.calvovex.client.resources.other_vpn_note
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource

/** Route entry. Runs and streams the check ([graph.engine.check]), and wires [CheckActions] to
 * nav / the report upload / retry. Renders [CheckScreen].
 * @param report: run the check, then upload a report automatically once. */
@Composable
fun CheckRouteScreen(serviceId: String, report: Boolean = false) {
    val graph = LocalAppGraph.current
    val nav = LocalAppNav.current
    val uriHandler = LocalUriHandler.current
    // Texts is used instead of stringResource because strings are also looked up inside coroutines
    // and plain functions, where composable calls are not allowed.
    val res = Texts
    val scope = rememberCoroutineScope()
    // Run counter and second key of the LaunchedEffect below; bumping it cancels the current run
    // and starts a new one, and it survives screen recreation.
    var run by rememberSaveable { mutableIntStateOf(0) }

    // Detail and profile are seeded from the service cache so the subtitle and matrix can render
    // before the network calls return; the effect replaces them with fresh values.
    var detail by remember { mutableStateOf<ServiceDetail?>(graph.services.cachedDetail(serviceId)) }
    var profile by remember { mutableStateOf<ServiceProfile?>(graph.services.cachedProfile(serviceId)) }
    // The server state is kept as a MutableState object, with a delegated alias, so that the
    // holder itself, not a snapshot value, can be passed to loadServerCheck.
    val serverState = remember { mutableStateOf<ServerCheck?>(null) }
    var server by serverState
    val serverFailedState = remember { mutableStateOf(false) }
    var serverFailed by serverFailedState
    // Starts at phase 0 so the first frame already shows the running banner and placeholders; it
    // becomes null only when the detail load fails.
    var progress by remember { mutableStateOf<CheckProgress.Running?>(CheckProgress.Running(0, 0f)) }
    var result by remember { mutableStateOf<CheckResult?>(null) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    var reportBusy by remember { mutableStateOf(false) }
    // true when the check was blocked because another VPN owns the device
    var blockedByOther by remember { mutableStateOf(false) }
    // rememberSaveable so the auto-report doesn't re-upload when the screen is recreated
    var autoReportDone by rememberSaveable { mutableStateOf(false) }
    // Whether the last failure was reported; conclusion turns true, false and null into different
    // partial-result texts.
    val reported by graph.recorder.lastFailureReported.collectAsStateWithLifecycle()

    // A change of serviceId or run cancels the running block, including the server probe child and
    // the engine collection, and starts this block again from the top.
    LaunchedEffect(serviceId, run) {
        // test-during-connect guard: if the engine refuses to test now, tell the user and go back
        if (graph.engine.testBlocked(ConnectTarget.Service(serviceId))) {
            nav.snack(res.getString(Res.string.check_busy_connected))
            nav.back()
            return@LaunchedEffect
        }
        // Clears the previous run's output first; with result null, buildCheckUi treats the page
        // as running again.
        result = null
        server = null
        serverFailed = false
        errorMsg = null
        progress = CheckProgress.Running(0, 0f)
        val d =
            try {
                // force = true asks for a fresh detail. Only ApiException is caught: it sets
                // errorMsg and nulls progress, which hides the banner and makes the page show only
                // the load-failed card.
                graph.services.detail(serviceId, force = true)
            } catch (e: ApiException) {
                errorMsg = e.message
                progress = null
                return@LaunchedEffect
            }
        detail = d
        // server probe runs alongside; it never blocks the check below
        launch { loadServerCheck(graph, serviceId, serverState, serverFailedState) }
        // Any profile failure yields null; the matrix group is then omitted and every connection
        // row falls back to not tested.
        val p = runCatching { graph.services.profile(serviceId) }.getOrNull()
        profile = p
        // one engine.check stream; progress and results land in state as they arrive
        var blocked = false
        // collect suspends until the engine stream completes, so the blocked and auto-report steps
        // below run only after the last emission.
        graph.engine.check(CheckRequest(ConnectTarget.Service(serviceId), profile = p, service = d)).collect {
                cp ->
            when (cp) {
                is CheckProgress.Running -> progress = cp
                // 引擎以 busy 结果表示此刻不能测
                is CheckProgress.Done -> if (cp.result.busy) {
                    // A busy result is never stored as the result, so no verdict is drawn for it;
                    // the flag makes the code after the stream leave the page.
                    blocked = true
                    blockedByOther = true
                } else {
                    result = cp.result
                }
            }
        }
        // Leaves only after the stream has ended, so the engine is not cancelled halfway through
        // by navigating away.
        if (blocked) {
            nav.snack(res.getString(Res.string.check_busy_connected))
            nav.back()
            return@LaunchedEffect
        }
        // Opened with report=true: after the check, upload a report automatically, only once.
        if (report && !autoReportDone) {
            // Set before makeReport is called. A later again() within the same screen does not
            // upload a second report, because the flag stays true.
            autoReportDone = true
            // makeReport reads result, detail and profile through lambdas, so it sees the values
            // the stream just wrote.
            makeReport(
                scope,
                ReportCtx(graph, nav, res),
                result = { result },
                detail = { detail },
                setReportBusy = { reportBusy = it },
                profile = { profile },
                trigger = "connect_failed",
            )
        }
    }

    // Prefers the freshly loaded detail's label and falls back to the cached service; with
    // neither, the subtitle is null.
    val express = detail?.dto?.productLabel ?: graph.services.cached(serviceId)?.dto?.productLabel
    val subtitle = express?.let { res.getString(Res.string.check_subtitle, it, serviceId) }

    // Rebuilt on every recomposition from the current state, so each stream emission shows up as a
    // new CheckUi.
    val state =
        buildCheckUi(
            res = res,
            subtitle = subtitle,
            detail = detail,
            profile = profile,
            server = server,
            serverFailed = serverFailed,
            progress = progress,
            result = result,
            reported = reported,
            reportBusy = reportBusy,
            error = errorMsg,
            device = LocalHostKind.current,
            otherVpn = blockedByOther,
        )

    val actions =
        remember(serviceId) {
            object : CheckActions {
                override fun back() = nav.back()

                /**
                 * Same path as the automatic report, but tagged with the "user_check" trigger.
                 */
                override fun report() =
                    makeReport(
                        scope,
                        ReportCtx(graph, nav, res),
                        result = { result },
                        detail = { detail },
                        setReportBusy = { reportBusy = it },
                        profile = { profile },
                        trigger = "user_check",
                    )

                override fun again() {
                    // Changing run restarts the LaunchedEffect above, which resets all check state
                    // and runs the check again.
                    run++
                }

                override fun openUrl(url: String) {
                    // A URI that cannot be opened is ignored silently.
                    runCatching { uriHandler.openUri(url) }
                }
            }
        }

    CheckScreen(state, actions)
}

/** What [makeReport] needs from the route. */
data class ReportCtx(val graph: AppGraph, val nav: AppNav, val res: Texts)

/** Builds and submits a report for the current result, then opens it; the report button takes no tap while busy. */
private fun makeReport(
    scope: CoroutineScope,
    ctx: ReportCtx,
    result: () -> CheckResult?,
    detail: () -> ServiceDetail?,
    setReportBusy: (Boolean) -> Unit,
    profile: () -> ServiceProfile?,
    trigger: String,
) {
    val (graph, nav, res) = ctx
    /**
     * Returns without touching the busy flag while there is no result or detail yet; canReport in
     * buildCheckUi needs both values for the same reason.
     */
    val r = result() ?: return
    val d = detail() ?: return
    // The finally block always clears the busy flag, so a failed submit can be retried.
    setReportBusy(true)
    /**
     * Runs on the screen's remembered scope rather than the check effect, so restarting the check
     * does not cancel an upload; leaving the composition does.
     */
    scope.launch {
        try {
            // The report is built from the trigger, result, detail and current profile, submitted,
            // and the returned local clientId opens the report route.
            val local = graph.reports.submit(
                graph.reportBuilder.build(trigger, r, d, profile()),
            )
            nav.navigate(ReportRoute(local.clientId))
        } catch (e: CancellationException) {
            // Cancellation is rethrown so leaving the screen is not shown as a failed report.
            throw e
        } catch (e: Exception) {
            // A failure with no message still shows the snack, with an empty reason.
            nav.snack(res.getString(Res.string.check_report_failed, e.message.orEmpty()))
        } finally {
            setReportBusy(false)
        }
    }
}

/** Card body shown when the check could not be loaded: the error and a retry button. */
@Composable
private fun ColumnScope.CheckLoadFailedCard(c: NmColors, ui: CheckUi, actions: CheckActions) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(stringResource(Res.string.check_load_failed), style = NmType.rowBold, color = c.ink)
        Text(
            text = ui.error.orEmpty(),
            style = NmType.note,
            color = c.muted,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = 6.dp),
        )
        NmButton(
            text    = stringResource(Res.string.check_again),
            style   = BtnStyle.Ghost,
            onClick = actions::again,
            modifier = Modifier.padding(top = 14.dp),
        )
    }
}

/**
 * 把体检进度 / 结果折算成体检页的纯数据 UI 模型：
 * - 服务器视角、本机视角、线路矩阵、连接指标四组行。
 * - 结论横幅（跑中->进度、结束->结论；出错时不显示）。
 */
@Suppress("LongMethod", "LongParameterList", "CyclomaticComplexMethod")
fun buildCheckUi(
    res: Texts,
    subtitle: String?,
    detail: ServiceDetail?,
    profile: ServiceProfile?,
    server: ServerCheck?,
    serverFailed: Boolean,
    progress: CheckProgress.Running?,
    result: CheckResult?,
    reported: Boolean?,
    reportBusy: Boolean,
    error: String? = null,
    device: HostKind = HostKind.Android,
    otherVpn: Boolean = false,
): CheckUi {
    // Running means neither a final result nor a load error; an error ends the running state even
    // though no result came.
    val running = result == null && error == null
    // With no progress at all, phase 0 is assumed, so group 1 counts as the one under test.
    val phase = progress?.phase ?: 0
    // 跑完前先用进度里的部分结果渲染。
    val shown = result ?: progress?.partial
    val tunnel = detail?.summary?.type == ProductType.Tunnel
    val status = detail?.summary?.status
    // A missing status counts as not down; only a known non-Active status skips the matrix and
    // connection metrics.
    val down = status != null && status != ServiceStatus.Active

    // 某组尚未出结果时返回其占位状态（等待 / 进行中）；已有结果返回 null。
    fun groupState(group: Int): CkState? =
        when {
            // Example: at phase 2 with a partial result, group 1 gets null and renders real rows,
            // group 2 gets Running and group 3 gets Waiting. Once the result exists, every group
            // renders.
            result != null -> null
            shown == null || phase < group -> CkState.Waiting
            phase == group -> CkState.Running
            else -> null
        }

    // 未出结果的一组行：只有名字 + 等待 / 测试中。
    fun pending(names: List<String>, st: CkState): List<CkRowUi> =
        names.map {
            // Placeholder rows carry only a name and a testing or waiting text, with the state
            // that picks the dot.
            CkRowUi(
                it,
                res.getString(if (st == CkState.Running) Res.string.check_testing else Res.string.check_waiting),
                st,
            )
        }

    // 矩阵行名：序号 + 入口 IP。
    fun rowName(ip: String, i: Int): String = "${i + 1}. $ip"

    // 服务器视角：有服务端结果直接映射；取不到则给一条告警，否则占位。
    val serverRows =
        if (server != null) {
            // Server items keep the server's order and labels; the contract result maps to a row
            // state through toState.
            server.items.map { CkRowUi(it.label, it.value, it.result.toState()) }
        } else if (serverFailed) {
            listOf(
                CkRowUi(
                    res.getString(Res.string.check_server_failed_name),
                    res.getString(Res.string.check_server_failed),
                    CkState.Warn,
                ),
            )
        } else {
            // While the probe is still in flight, a single spinner row under the server-failed
            // name holds the place of the group.
            pending(listOf(res.getString(Res.string.check_server_failed_name)), CkState.Running)
        }

    // 本机视角：网络 / DNS / IPv6。
    val localNames = listOf(Res.string.check_net, Res.string.check_dns, Res.string.check_ipv6).map { res.getString(it) }
    val localRows =
        groupState(1)?.let { pending(localNames, it) } ?: shown!!.let { r ->
            val where = listOfNotNull(r.carrier, r.region).joinToString(" ")
            // Offline is detected by comparing the network type with the localized no-network
            // text, so both must come from the same Texts lookup.
            val offline = r.networkType == res.getString(Res.string.net_none)
            listOf(
                CkRowUi(
                    localNames[0],
                    when {
                        offline -> res.getString(Res.string.check_net_none)
                        where.isBlank() -> r.networkType
                        else -> res.getString(Res.string.check_net_value, r.networkType, where)
                    },
                    if (offline) CkState.Bad else CkState.Ok,
                ),
                CkRowUi(
                    localNames[1],
                    res.getString(if (r.dnsOk) Res.string.check_dns_ok else Res.string.check_dns_bad),
                    if (r.dnsOk) CkState.Ok else CkState.Bad,
                ),
                CkRowUi(
                    localNames[2],
                    res.getString(if (r.ipv6Ok) Res.string.check_ipv6_ok else Res.string.check_ipv6_bad),
                    if (r.ipv6Ok) CkState.Ok else CkState.Warn,
                ),
            )
        }

    // 线路矩阵：每个入口 IP 一行，每种传输一列。
    val ips = profile?.entries?.flatMap { it.ipv4 } ?: emptyList()
    // Matrix rows are laid out from all IPv4 addresses of every profile entry, flattened in entry
    // order; the columns come from matrixColumns.
    val columns = matrixColumns(shown, profile)
    val matrix =
        if (profile == null) {
            null
        } else {
            val title =
                if (tunnel) {
                    // The tunnel title carries the count of flattened entry addresses, for example
                    // 3 with two entries holding 2 and 1 IPs.
                    res.getString(Res.string.check_group_matrix_tunnel, ips.size)
                } else {
                    res.getString(Res.string.check_group_matrix)
                }
            val st = groupState(2)
            // Placeholder rows: one per profile IP, each with one null cell per column, no in-use
            // column and no legend.
            if (st != null) {
                MatrixUi(
                    title,
                    columns,
                    ips.mapIndexed { i, ip ->
                        MatrixRowUi(
                            rowName(ip, i),
                            List(columns.size) { null },
                            null,
                            AnnotatedString(
                                res.getString(
                                    if (st == CkState.Running) Res.string.check_testing else Res.string.check_waiting,
                                ),
                            ),
                        )
                    },
                    false,
                )
            } else if (!down && shown!!.matrix.isNotEmpty()) {
                // Real rows are numbered by their position in the result's matrix, not the
                // profile's list, and the legend is turned on.
                MatrixUi(
                    title,
                    columns,
                    shown.matrix.mapIndexed { i, row ->
                        matrixRow(res, rowName(row.ip, i), row.results, row.inUseTransport, row.latencyMs)
                    },
                    true,
                )
            } else {
                // Down services or an empty result matrix give a titled group with no rows,
                // showing only the skipped note.
                MatrixUi(title, columns, emptyList(), false, res.getString(Res.string.check_mx_skipped))
            }
        }

    // 连接指标：握手 / 出口 / 延迟 / 下载。
    val connNames =
        listOf(
            Res.string.check_handshake,
            Res.string.check_exit,
            Res.string.check_latency,
            Res.string.check_speed,
        ).map { res.getString(it) }
    val connRows =
        groupState(3)?.let { pending(connNames, it) } ?: shown!!.let { r ->
            val notTested = res.getString(Res.string.check_not_tested)
            // A down service or a missing profile marks all four metrics as not tested instead of
            // reading the result.
            if (!down && profile != null) {
                // The handshake row is named after the transport that succeeded, with seconds at
                // two decimals (0.00 when missing). With no transport the handshake counts as
                // failed.
                listOf(
                    r.handshakeTransport?.let { t ->
                        CkRowUi(
                            res.getString(Res.string.check_handshake_line, lineLabel(res, t)),
                            res.getString(Res.string.check_seconds, fixed(r.handshakeSeconds ?: 0.0, 2)),
                            CkState.Ok,
                        )
                    } ?: CkRowUi(connNames[0], res.getString(Res.string.check_failed), CkState.Bad),
                    when {
                        // No exit IP means not tested. A mismatch needs an expected IP, so a
                        // missing expectation with any exit IP shows as a match.
                        r.exitIp == null -> CkRowUi(connNames[1], notTested, CkState.Waiting)
                        r.exitExpected != null && r.exitIp != r.exitExpected ->
                            CkRowUi(
                                connNames[1],
                                res.getString(Res.string.check_exit_mismatch, r.exitIp, r.exitExpected),
                                CkState.Bad,
                            )
                        else -> CkRowUi(connNames[1], res.getString(Res.string.check_exit_match, r.exitIp), CkState.Ok)
                    },
                    r.latencyMs?.let {
                        // Latency reuses the matrix millisecond format; a missing value is shown
                        // as not tested, not as failed.
                        CkRowUi(connNames[2], res.getString(Res.string.check_mx_ms, it), CkState.Ok)
                    } ?: CkRowUi(connNames[2], notTested, CkState.Waiting),
                    r.downloadMbps?.let {
                        // Download speed is shown only when measured; otherwise the row waits in
                        // the not tested state.
                        CkRowUi(connNames[3], res.getString(Res.string.check_mbps, it), CkState.Ok)
                    } ?: CkRowUi(connNames[3], notTested, CkState.Waiting),
                )
            } else {
                connNames.map { CkRowUi(it, notTested, CkState.Waiting) }
            }
        }

    val banner =
        when {
            // An error hides the banner entirely; the load-failed card takes its place.
            error != null -> null
            result == null ->
                CheckBannerUi(
                    Tone.Info,
                    res.getString(Res.string.check_running_title, phase + 1),
                    res.getString(
                        when (phase) {
                            // Phases 0 to 2 have their own text; phase 3 and anything above share
                            // the last one.
                            0 -> Res.string.check_running_0
                            1 -> Res.string.check_running_1
                            2 -> Res.string.check_running_2
                            else -> Res.string.check_running_3
                        },
                    ),
                )
            else -> conclusion(res, result, server, reported, device, otherVpn)
        }

    // Reporting is allowed only once both the result and the detail exist, matching makeReport's
    // early returns.
    return CheckUi(
        subtitle,
        banner,
        running,
        serverRows,
        localRows,
        matrix,
        connRows,
        result != null && detail != null,
        reportBusy,
        error,
    )
}

/**
 * 检查矩阵的列：优先用本次结果自带的索引；没有时取配置里各传输的编号（去重、排序），
 * 都没有就只有一列。
 */
fun matrixColumns(shown: CheckResult?, profile: ServiceProfile?): List<Int> {
    // Example: an empty column list in the result falls through, and transports with indices 3, 1,
    // 3 give [1, 3]. With no transports at all, a single column 1 remains.
    val fromResult = shown?.columns
    if (!fromResult.isNullOrEmpty()) return fromResult
    val fromConfig = profile?.transports?.map { it.index }?.distinct()?.sorted()
    return if (!fromConfig.isNullOrEmpty()) fromConfig else listOf(1)
}

private fun com.calvovex.client.core.api.contract.CheckResult.toState(): CkState = when (this) {
    // Info and Unknown from the server both map to the neutral Info state, which StateDot draws
    // with a minus sign.
    com.calvovex.client.core.api.contract.CheckResult.Pass -> CkState.Ok
    com.calvovex.client.core.api.contract.CheckResult.Warn -> CkState.Warn
    com.calvovex.client.core.api.contract.CheckResult.Fail -> CkState.Bad
    com.calvovex.client.core.api.contract.CheckResult.Info,
    com.calvovex.client.core.api.contract.CheckResult.Unknown -> CkState.Info
}

/**
 * 矩阵行右侧的说明：全不通只说不通；有在用的线就加粗标出，延迟跟在点后面。
 */
private fun matrixRow(res: Texts, name: String, cells: List<Boolean?>, inUse: Int?, ms: Int?): MatrixRowUi {
    // Empty cells never count as blocked, so a row with no cells falls through to the in-use or
    // latency note. Untested (null) cells count as not passed.
    val allBlocked = cells.isNotEmpty() && cells.none { it == true }
    val note = when {
        allBlocked -> AnnotatedString(res.getString(Res.string.check_mx_blocked))
        inUse != null -> buildAnnotatedString {
            append(res.getString(Res.string.check_mx_in_use))
            withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(lineLabel(res, inUse)) }
            if (ms != null) append(" · " + res.getString(Res.string.check_mx_ms, ms))
        }
        ms != null -> AnnotatedString(res.getString(Res.string.check_mx_ms, ms))
        else -> AnnotatedString("")
    }
    // noteBad equals allBlocked, which makes Matrix draw the note in the bad colour with the
    // semibold style.
    return MatrixRowUi(name, cells, inUse, note, allBlocked)
}

/**
 * Sorts the line numbers and collapses consecutive runs into ranges: [5, 1, 2, 3] gives "1–3、5".
 */
private fun lineList(list: List<Int>): String {
    val nums = list.sorted()
    val runs = mutableListOf<String>()
    // Needs at least one element for first(); its only caller checks that failedLines is not
    // empty.
    var start = nums.first()
    var prev = start
    fun flush() {
        runs.add(if (start == prev) "$start" else "$start–$prev")
    }
    for (n in nums.drop(1)) {
        // A number one above the previous extends the run; any gap closes the run and starts a new
        // one at that number.
        if (n == prev + 1) {
            prev = n
        } else {
            flush()
            start = n
            prev = n
        }
    }
    // The final run is closed after the loop, since the loop only flushes when it sees a gap.
    flush()
    return runs.joinToString("、")
}

private fun conclusion(
    res: Texts, r: CheckResult, server: ServerCheck?, reported: Boolean?, device: HostKind, otherVpn: Boolean,
): CheckBannerUi {
    // Finish time and duration are appended at the end of every banner text this function returns.
    val time = res.getString(Res.string.check_timing, Time.hm(r.finishedAt), r.tookSeconds)
    val customSub = res.getString(Res.string.check_period)
    // The other-VPN note is put in front of each problem text except the server verdict's, and is
    // left out of the OK banner.
    val vpnNote = if (otherVpn) res.getString(Res.string.other_vpn_note) else ""

    // 服务端给出的判定优先。
    val verdict = server?.verdict
    val offline = r.networkType == res.getString(Res.string.net_none)
    // The headline rule gets the verdict and whether the device is offline or the result is
    // unusable; only a Site headline with a verdict uses the server's own title.
    val head = VerdictRules.checkHeadline(verdict, offline || !r.usable)
    if (head is VerdictRules.Headline.Site && verdict != null) {
        // A trailing full stop is trimmed before the period suffix is added; with no detail, the
        // text is only the timing.
        val detailText = verdict.detail?.trimEnd('。')?.let { it + customSub } ?: ""
        return CheckBannerUi(head.tone, verdict.title,
            detailText + time,
            verdict.action?.label, verdict.action?.url)
    }
    // Offline wins over unusable and the later checks; title and text are picked for the current
    // device kind.
    if (offline) {
        return CheckBannerUi(
            Tone.Bad, res.getString(DeviceTexts.checkOfflineTitle.pick(device)),
            vpnNote + res.getString(DeviceTexts.checkOfflineText.pick(device)) + customSub + time,
        )
    }
    if (!r.usable) {
        // Counts as fully blocked when the number of blocked entries equals the number of matrix
        // rows, for example 3 of 3; an empty matrix never counts.
        val allBlocked = r.matrix.isNotEmpty() && r.blockedEntries.size == r.matrix.size
        return CheckBannerUi(
            Tone.Bad,
            res.getString(if (allBlocked) Res.string.check_down_blocked_title else Res.string.check_down_title),
            vpnNote + res.getString(Res.string.check_down_text) + customSub + time,
        )
    }

    // Exit mismatch is checked only on a usable result and needs both IPs, matching the connection
    // row's rule.
    if (r.exitIp != null && r.exitExpected != null && r.exitIp != r.exitExpected) {
        return CheckBannerUi(Tone.Warn, res.getString(Res.string.check_exit_bad_title),
            vpnNote + res.getString(Res.string.check_exit_bad_text, r.exitExpected, r.exitIp) + customSub + time,
        )
    }

    // 部分不通：列出不通的线路和被拦的入口。
    val problems = buildList {
        val failedLines = r.failedTransports
        // Failed lines are listed only when more than one transport was tried; a single failed
        // line is not reported as a partial failure.
        if (failedLines.isNotEmpty() && r.transportCount > 1) {
            add(res.getString(Res.string.check_partial_lines, lineList(failedLines)))
        }
        if (r.blockedEntries.isNotEmpty()) {
            add(res.getString(Res.string.check_partial_entries, r.blockedEntries.size))
        }
    }
    if (problems.isNotEmpty()) {
        val title = res.getString(
            Res.string.check_partial_title,
            problems.joinToString(" " + res.getString(Res.string.check_partial_and) + " "),
        )
        // The report part follows reported: true and false pick different texts, and null adds
        // nothing.
        val report = when (reported) {
            true -> res.getString(Res.string.check_partial_reported)
            false -> res.getString(Res.string.check_partial_queued)
            null -> ""
        }
        return CheckBannerUi(
            Tone.Warn, title, vpnNote + res.getString(Res.string.check_partial_text) + report + customSub + time,
        )
    }
    // Reached only when none of the checks above found a problem.
    return CheckBannerUi(Tone.Ok, res.getString(Res.string.check_ok_title), time)
}

@Composable
fun CheckScreen(ui: CheckUi, actions: CheckActions) {
    // The page's back arrow goes through actions.back, the same path as the route's back action.
    NmPage(stringResource(Res.string.check_title), subtitle = ui.subtitle, onBack = actions::back) {
        CheckScreenContent(ui, actions, Nm.colors)
    }
}

@Composable
private fun GroupTitle(text: String) = Text(
    text,
    style = NmType.tinyBold.copy(letterSpacing = 0.2.sp),
    color = Nm.colors.muted,
    modifier = Modifier.fillMaxWidth().padding(start = 16.dp, top = 10.dp, end = 16.dp, bottom = 4.dp),
)

// The page body: the banner, the server, local and connection groups with the matrix,
// and the report and retry buttons.
@Composable
private fun ColumnScope.CheckScreenContent(
    ui: CheckUi,
    actions: CheckActions,
    c: NmColors,
) {
    // 로드 실패 시 에러 카드만 보여 주고 끝낸다.
    if (ui.error != null) {
        NmCard {
            // Drawn in the card's ColumnScope, so the error banner lays out inside the card.
            CheckLoadFailedCard(c, ui, actions)
        }
        return
    }

    // 결론 배너 + 그 아래 간격. 액션 링크는 라벨과 URL이 모두 있을 때만.
    ui.banner?.let { b ->
        val tColor = when (b.tone) {
            Tone.Ok -> c.ok
            Tone.Warn -> c.warn
            Tone.Bad -> c.bad
            Tone.Idle -> c.muted
            Tone.Info -> c.navyDeep
        }
        // tColor is used only for the optional action link, so the link matches the banner tone.
        Banner(
            tone = b.tone,
            title = b.title,
            text = AnnotatedString(b.text),
            icon = when {
                // While running, the clock icon wins over the tone; after that, OK gets a check
                // mark, Warn and Bad an alert, and anything else the info icon.
                ui.running -> NmIcon.Clock
                b.tone == Tone.Ok -> NmIcon.Check
                b.tone == Tone.Warn || b.tone == Tone.Bad -> NmIcon.Alert
                else -> NmIcon.Info
            },
            extra = if (b.actionLabel != null && b.actionUrl != null) {
                {
                    // 배너 톤과 같은 잉크색.
                    TextLink(
                        b.actionLabel,
                        { actions.openUrl(b.actionUrl) },
                        Modifier.padding(top = 6.dp),
                        tColor,
                    )
                }
            } else null,
        )
        // The spacer belongs to the banner, so without a banner the card starts at the top.
        Spacer(Modifier.height(28.dp))
    }

    // 통합 리포트 — 한 카드, 그룹 라벨 + 구분선.
    NmCard {
        // Group order is server, local, the optional matrix, then connection; each divider is
        // drawn only before a group that follows.
        Group(stringResource(Res.string.check_group_server), ui.server)
        Divide()
        Group(stringResource(Res.string.check_group_local), ui.local)
        // 매트릭스가 있을 때만 구분선 + 제목 + 매트릭스.
        ui.matrix?.let { m ->
            Divide()
            GroupTitle(m.title)
            Matrix(m)
        }
        Divide()
        // last = true gives only the final row of this closing group a little bottom padding.
        Group(
            stringResource(Res.string.check_group_conn),
            ui.conn,
            last = true,
        )
    }

    // 버튼 — 리포트 + 고스트 스타일 다시하기.
    NmButton(
        text = stringResource(Res.string.check_report),
        onClick = remember(actions) { { actions.report() } },
        modifier = Modifier.padding(top = 18.dp),
        icon = NmIcon.File,
        enabled = ui.canReport,
        loading = ui.reportBusy,
    )
    // Retry is disabled while a check runs or a report uploads. The report button above is enabled
    // by canReport and shows loading while reportBusy is set. Both click lambdas are remembered
    // per actions so the buttons get stable callbacks.
    NmButton(
        text = stringResource(Res.string.check_again),
        onClick = remember(actions) { { actions.again() } },
        modifier = Modifier.padding(top = 10.dp),
        style = BtnStyle.Ghost,
        icon = NmIcon.Refresh,
        enabled = !ui.running && !ui.reportBusy,
    )
}

// Layout pieces for the check screen: a thin divider, a titled group of rows, and a
// single check row with a state dot, a name and a value.

@Composable
private fun Divide() {
    // A 4 dp gap, then a full-width 1 dp line in the line colour.
    androidx.compose.foundation.layout.Spacer(Modifier.height(4.dp))
    Box(
        Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(Nm.colors.line),
    )
}

@Composable
private fun Group(title: String, rows: List<CkRowUi>, last: Boolean = false) {
    GroupTitle(title)
    // Row dividers go only between rows, never before the first one.
    rows.forEachIndexed { i, r ->
        if (i > 0) RowDivider()
        val bottom = if (last && i == rows.lastIndex) 2.dp else 0.dp
        CkLine(r, Modifier.padding(bottom = bottom))
    }
}

@Composable
private fun CkLine(r: CkRowUi, modifier: Modifier = Modifier) {
    val c = Nm.colors
    // Dot, name and value sit in one row; the value takes the remaining width and is
    // right-aligned.
    Row(
        modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        StateDot(r.state)
        Text(r.name, style = NmType.body, color = c.text, maxLines = 1)
        // Warn and Bad values get their own colours and a semibold style; waiting values are
        // faint, and all others muted.
        val valColor = when (r.state) {
            CkState.Warn -> c.warn
            CkState.Bad -> c.bad
            CkState.Waiting -> c.faint
            else -> c.muted
        }
        val valStyle = when (r.state) {
            CkState.Warn, CkState.Bad -> NmType.smallSemi
            else -> NmType.small
        }
        Text(
            r.value,
            style = valStyle,
            color = valColor,
            modifier = Modifier.weight(1f),
            textAlign = TextAlign.End,
        )
    }
}

// Small coloured circle with an icon, or a spinner while the check runs.
@Composable
private fun StateDot(state: CkState) {
    val c = Nm.colors
    // Each state picks a background and an icon colour. Info, Waiting and Running share the soft
    // background and differ only in their foreground.
    val (bg, fg) = when (state) {
        CkState.Ok -> c.okBg to c.ok
        CkState.Warn -> c.warnBg to c.warn
        CkState.Bad -> c.badBg to c.bad
        CkState.Info -> c.soft to c.muted
        CkState.Waiting -> c.soft to c.faint
        CkState.Running -> c.soft to c.muted
    }
    Box(
        modifier = Modifier.size(20.dp).clip(CircleShape).background(bg),
        contentAlignment = Alignment.Center,
    ) {
        // A running row shows a small spinner in place of an icon.
        if (state == CkState.Running) {
            CircularProgressIndicator(modifier = Modifier.size(11.dp), color = c.navy, strokeWidth = 1.5.dp)
        } else {
            // Info and Waiting both fall to the minus icon.
            val ic = when (state) { CkState.Ok -> NmIcon.Check; CkState.Warn -> NmIcon.Alert; CkState.Bad -> NmIcon.X; else -> NmIcon.Minus }
            NmIconView(ic, size = 13.dp, tint = fg, stroke = 3f)
        }
    }
}

@Composable
private fun Matrix(m: MatrixUi) {
    val c = Nm.colors
    // The bottom padding is smaller when a legend follows, since the legend adds its own spacing.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 2.dp, end = 16.dp, bottom = if (m.legend) 6.dp else 8.dp)
    ) {
        // No rows means the skipped state; only its note is shown, and the header is left out.
        if (m.rows.isEmpty()) {
            Text(
                m.emptyNote ?: "",
                Modifier.padding(vertical = 6.dp),
                color = c.muted,
                style = NmType.small,
            )
        } else {
            // Header: entry label followed by one label per column
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(top = 2.dp, bottom = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The header widths, 94 dp for the label and 6 dp plus 20 dp per column, match
                // each row below, so the cells line up under their column numbers.
                Text(
                    stringResource(Res.string.check_mx_entry),
                    Modifier.width(94.dp),
                    color = c.faint,
                    style = NmType.micro,
                )
                for (n in m.columns) {
                    Spacer(Modifier.width(6.dp))
                    Text(
                        n.toString(),
                        Modifier.width(20.dp),
                        color = c.faint,
                        textAlign = TextAlign.Center,
                        style = NmType.micro,
                    )
                }
            }
            // Each row shows the numbered entry name, one dot per cell and the right-aligned note,
            // with dividers only between rows.
            m.rows.forEachIndexed { i, r ->
                if (i > 0) RowDivider()
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        r.name,
                        Modifier.width(94.dp),
                        color = c.text,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1,
                        style = NmType.note,
                    )
                    r.cells.forEachIndexed { t, ok ->
                        Spacer(Modifier.width(6.dp))
                        // A cell is marked as in use when its column matches the row's active entry
                        val inUse = r.inUse
                        // The in-use value is a column number, so it is compared with the column
                        // at this position: columns [1, 3] with inUse 3 ring the second cell. A
                        // cell beyond the column list is never ringed.
                        MatrixDot(ok, inUse != null && inUse == m.columns.getOrNull(t))
                    }
                    Spacer(Modifier.width(6.dp))
                    // Bold line-label spans are recoloured navy, while the rest of the note uses
                    // the bad or muted colour.
                    Text(
                        r.note.withLineColor(c.navyDeep),
                        Modifier.weight(1f),
                        color = if (r.noteBad) c.bad else c.muted,
                        textAlign = TextAlign.End,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1,
                        style = if (r.noteBad) NmType.tinySemi else NmType.tiny,
                    )
                }
            }
        }
    }
    // The legend is drawn below the matrix column only for real result rows, never for
    // placeholders or the skipped note.
    if (m.legend) {
        Text(
            stringResource(Res.string.check_mx_legend),
            Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, end = 16.dp, bottom = 10.dp),
            color = c.muted,
            style = NmType.tiny,
        )
    }
}

/**
 * Re-applies this string's span styles with every span's foreground
 * color replaced by [color], so one color carries the whole line.
 * A string without spans is returned unchanged.
 */
private fun AnnotatedString.withLineColor(color: Color): AnnotatedString {
    if (spanStyles.isEmpty()) return this
    return buildAnnotatedString {
        append(text)
        for (s in spanStyles) {
            // Only the colour is replaced; the other attributes of each span, such as the bold
            // weight, stay as they were.
            addStyle(s.item.copy(color = color), s.start, s.end)
        }
    }
}

@Composable
internal fun MatrixDot(ok: Boolean?, inUse: Boolean) {
    val c = Nm.colors
    val ring = c.navy
    // Passed, failed and untested cells get the ok, bad and soft colours.
    val (bg, fg) = when (ok) {
        true -> c.okBg to c.ok
        false -> c.badBg to c.bad
        null -> c.soft to c.faint
    }
    Box(
        modifier = Modifier
            .size(20.dp)
            .drawBehind {
                // The dashed ring is drawn before the clip and background modifiers, so the filled
                // circle paints over its inner half and the dashes show around the dot's edge.
                if (inUse) {
                    drawCircle(
                        color = ring,
                        radius = size.minDimension / 2f,
                        style = Stroke(
                            width = 3.dp.toPx(),
                            pathEffect = PathEffect.dashPathEffect(
                                floatArrayOf(4f, 3f),
                                phase = 0f
                            )
                        )
                    )
                }
            }
            .clip(CircleShape)
            .background(bg),
        contentAlignment = Alignment.Center
    ) {
        // Untested cells show an empty circle with no icon.
        if (ok != null) {
            NmIconView(
                icon = if (ok) NmIcon.Check else NmIcon.X,
                size = 12.dp,
                tint = fg,
                stroke = 3f
            )
        }
    }
}
