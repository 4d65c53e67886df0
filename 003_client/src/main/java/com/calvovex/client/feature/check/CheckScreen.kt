package com.calvovex.client.feature.check

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalUriHandler
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.calvovex.client.core.api.ApiException
import com.calvovex.client.core.api.contract.ServerCheck
import com.calvovex.client.core.engine.CheckProgress
import com.calvovex.client.core.engine.CheckRequest
import com.calvovex.client.core.engine.CheckResult
import com.calvovex.client.core.engine.ConnectTarget
import com.calvovex.client.core.model.ServiceDetail
import com.calvovex.client.core.model.ServiceProfile
import com.calvovex.client.core.nav.LocalAppNav
import com.calvovex.client.core.util.LocalHostKind
import com.calvovex.client.core.util.Texts
import com.calvovex.client.LocalAppGraph
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.check_busy_connected
import com.calvovex.client.resources.check_subtitle
import kotlinx.coroutines.launch

/** Route entry. Runs and streams the check ([graph.engine.check]), and wires [CheckActions] to
 * nav / the report upload / retry. Renders [CheckScreen].
 * @param report: run the check, then upload a report automatically once. */
@Composable
fun CheckRouteScreen(serviceId: String, report: Boolean = false) {
    val graph = LocalAppGraph.current
    val nav = LocalAppNav.current
    val uriHandler = LocalUriHandler.current
    val res = Texts
    val scope = rememberCoroutineScope()
    var run by rememberSaveable { mutableIntStateOf(0) }

    // Seeded from cache so the screen has content before the forced refresh finishes.
    var detail by remember { mutableStateOf<ServiceDetail?>(graph.services.cachedDetail(serviceId)) }
    var profile by remember { mutableStateOf<ServiceProfile?>(graph.services.cachedProfile(serviceId)) }
    var server by remember { mutableStateOf<ServerCheck?>(null) }
    var serverFailed by remember { mutableStateOf(false) }
    // Starts as Running(0, 0f) so the first frame already shows progress, before the effect runs.
    var progress by remember { mutableStateOf<CheckProgress.Running?>(CheckProgress.Running(0, 0f)) }
    var result by remember { mutableStateOf<CheckResult?>(null) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    var reportBusy by remember { mutableStateOf(false) }
    // true when the check was blocked because another VPN owns the device
    var blockedByOther by remember { mutableStateOf(false) }
    // rememberSaveable so the auto-report doesn't re-upload when the screen is recreated
    var autoReportDone by rememberSaveable { mutableStateOf(false) }
    val reported by graph.recorder.lastFailureReported.collectAsStateWithLifecycle()

    // Keyed on run as well as serviceId, so again() restarts the whole check by bumping run.
    // Navigating to another serviceId also cancels the old run.
    LaunchedEffect(serviceId, run) {
        // test-during-connect guard: if the engine refuses to test now, tell the user and go back
        if (graph.engine.testBlocked(ConnectTarget.Service(serviceId))) {
            nav.snack(res.getString(Res.string.check_busy_connected))
            nav.back()
            return@LaunchedEffect
        }
        // Clears the previous run's output so a retry never shows stale results, server status or
        // errors.
        result = null
        server = null
        serverFailed = false
        errorMsg = null
        progress = CheckProgress.Running(0, 0f)
        val d: ServiceDetail =
            try {
                graph.services.detail(serviceId, force = true)
            } catch (e: ApiException) {
                errorMsg = e.message
                // A null progress ends the progress display when the detail fetch fails.
                progress = null
                return@LaunchedEffect
            }
        detail = d
        // server probe runs alongside; it never blocks the check below
        launch { runServerCheck(graph, serviceId, { server = it }, { serverFailed = it }) }
        // A failed profile fetch is tolerated, and the check then runs with a null profile.
        val p = runCatching { graph.services.profile(serviceId) }.getOrNull()
        profile = p
        // one engine.check stream; progress and results land in state as they arrive
        var blocked = false
        graph.engine.check(CheckRequest(ConnectTarget.Service(serviceId), profile = p, detail = d)).collect {
                cp ->
            when (cp) {
                CheckProgress.Blocked -> {
                    blocked = true
                    blockedByOther = true
                }
                is CheckProgress.Running -> progress = cp
                is CheckProgress.Done -> result = cp.result
                is CheckProgress.Outcomes -> {
                    cp.overall?.let { result = it }
                    // Outcomes is shown as step 1 with its own fraction. A null overall keeps the
                    // earlier result instead of clearing it.
                    progress = CheckProgress.Running(step = 1, fraction = cp.fraction)
                }
            }
        }
        if (blocked) {
            nav.snack(res.getString(Res.string.check_busy_connected))
            nav.back()
            return@LaunchedEffect
        }
        // Opened with report=true: after the check, upload a report automatically, only once.
        if (report && !autoReportDone) {
            autoReportDone = true
            // Set before the upload starts, so a rerun caused by again() cannot upload a second
            // time.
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

    // Falls back to the cached list entry's label. With no label at all, the title is null.
    val express = detail?.dto?.productLabel ?: graph.services.cached(serviceId)?.dto?.productLabel
    val subtitle = express?.let { res.getString(Res.string.check_subtitle, it, serviceId) }

    val state =
        buildCheckUi(
            res = res,
            title = subtitle,
            detail = detail,
            profile = profile,
            server = server,
            serverFailed = serverFailed,
            progress = progress,
            result = result,
            reported = reported,
            reportBusy = reportBusy,
            error = errorMsg,
            host = LocalHostKind.current,
            blockedByOther = blockedByOther,
        )

    val actions =
        remember(serviceId) {
            object : CheckActions {
                override fun back() = nav.back()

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
                    run++
                }

                override fun openUrl(url: String) {
                    // Failures to open the link, such as having no handler, are ignored.
                    runCatching { uriHandler.openUri(url) }
                }
            }
        }

    CheckScreen(state, actions)
}
