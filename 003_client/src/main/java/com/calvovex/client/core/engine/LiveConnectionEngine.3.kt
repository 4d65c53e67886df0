package com.calvovex.client.core.engine

import com.calvovex.client.core.api.ClientApi
import com.calvovex.client.core.model.ServiceProfile
import com.calvovex.client.engine.ConnectEngine
import com.calvovex.client.engine.ConnectReport
import com.calvovex.client.engine.config.PlatformOptions
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

class LiveConnectionEngine(
    private val api: ClientApi,
    private val probe: NetworkProbe,
    private val platform: PlatformOptions,
    private val core: ConnectEngine,
) : ConnectionEngine {

    private val rulesReady: Deferred<Boolean>
    private val _state: MutableStateFlow<EngineState>
    private val _events: MutableSharedFlow<EngineEvent>

    @Volatile
    private var session: Session? = null

    @Volatile
    private var lastReport: ConnectReport? = null

    private val latest: MutableMap<String, ServiceProfile>

    // Line numbers of a profile's transports, looked up by transport id.
    private class Lines(private val byId: Map<String, Int>, val numbers: List<Int>) {
        val count: Int get() = numbers.size
        fun index(transportId: String): Int? = byId[transportId]
    }

    private class Session(
        val request: ConnectRequest,
        val lines: Lines?,
        val entryIpCount: Int,
    )

    private suspend fun run(req: ConnectRequest) {
        rulesReady.await()
        val target = req.target
        val isService = target is ConnectTarget.Service

        val service = target as? ConnectTarget.Service
        // The request's profile wins unless the latest known one supersedes it.
        val profile: ServiceProfile? = service?.let {
            val known = latest[it.serviceId]
            val given = req.profile
            // If the request has no profile, the known one is used, which may also be null.
            if (given != null && (known == null || !known.supersedes(given))) given else known
        }
        profile?.let { remember(it) }
        val lines = profile?.let { linesOf(it) }
        val transportCount = profile?.transports?.size ?: 0
        val hops = req.resolved?.hops.orEmpty()

        val steps: MutableList<Step> = if (isService) mutableListOf(
            Step(StepKind.ServiceStatus, StepStatus.Run),
            Step(StepKind.PickEntry, count = transportCount),
            Step(StepKind.Handshake, count = transportCount),
            Step(StepKind.VerifyExit, exitIp = profile?.expectedExitIp),
        ) else (hops.mapIndexed { i, h ->
            Step(StepKind.Hop, if (i == 0) StepStatus.Run else StepStatus.Wait,
                hopIndex = i + 1, hopName = h.name, protocol = h.protocol)
        } + Step(StepKind.ExitLookup)).toMutableList()
        /**
         * This snapshot is taken before any status changes, so a blocked report rebuilds its steps
         * from the initial Run/Wait state.
         */
        val steps0 = steps.toList()

        var index = 0
        fun show() {
            // A copy of the steps is published, so later in-place edits never change a state that
            // was already emitted.
            _state.value = EngineState.Connecting(target, steps.toList(), index, attempt = 0)
        }
        show()

        val net = try {
            // A failing probe does not stop the connect; it continues with a null network summary.
            probe.summary()
        } catch (t: Throwable) {
            null
        }
        val ctx = netContext(net)
        /**
         * Total IPv4 plus IPv6 entry addresses, e.g. entries with 2+1 and 1+0 addresses give 4.
         */
        val expected = profile?.entries?.sumOf { it.ipv4.size + it.ipv6.size } ?: 0
        val sess = Session(request = req, lines = lines, entryIpCount = expected)
        session = sess

        // A service target fails on its first step when the service is blocked or
        // its profile is missing or unusable.
        if (isService) {
            val block = req.service?.let { blockedCause(it) }
            val connectProfile = profile?.let { toCore(it) }
            if (profile == null || req.service == null || connectProfile == null || block != null) {
                // A block cause takes precedence; a missing profile, service or core profile is
                // reported as ServicePaused.
                val cause = block ?: FailCause.ServicePaused
                steps[0] = steps[0].copy(status = StepStatus.Fail, failCause = cause)
                fail(target, steps, 0, cause, "NM-2001", net, req, null)
                return
            }
        }

        val attempts = mutableListOf<AttemptReport>()
        var offset = 0L
        val report = try {
            coroutineScope {
                // Runs the core connect, moving the shown step as attempts come in.
                val connectProfile = if (isService) toCore(profile!!) else req.resolved?.profile
                core.connect(connectProfile, ctx) { attempt ->
                    attempts += attempt
                    offset += attempt.elapsedMs
                    // The core's step index is clamped, so an out-of-range value shows the first
                    // or last step instead of throwing.
                    index = attempt.step.coerceIn(0, steps.lastIndex)
                    show()
                }
            }
        } catch (t: CancellationException) {
            // Cancellation is rethrown so the caller's cancel still propagates; otherwise the
            // Exception branch below would report it as a core failure.
            throw t
        } catch (t: Exception) {
            core.disconnect("error")
            fail(target, steps, index, FailCause.CoreFailed, "NM-2402", net, req, null)
            return
        }
        lastReport = report

        // Before a failed service connect is reported, the cached service decision is
        // checked again; a block found there is reported in its place.
        if (!report.connected && isService) {
            // Only a Blocked result changes the outcome; any other result falls through to the
            // normal failure handling.
            when (val fresh = afterCachedFailure(req.recheck, 6500L)) {
                is CachedFailure.Blocked -> {
                    val blocked = websiteBlockedReport(report, fresh.detail.dto?.statusLabel)
                    lastReport = blocked
                    val steps2 = blockedSteps(steps0, fresh.cause)
                    val f = req.copy(service = fresh.detail)
                    fail(target, steps2, 0, fresh.cause, "NM-2001", net, f, null, blocked)
                    return
                }
                else -> {}
            }
        }

        if (!report.connected) {
            val cause = causeOf(report.errorCode, isService, req.service)
            val i = failedIndex(report, isService, steps.size).coerceIn(0, steps.lastIndex)
            // Earlier steps that already failed keep Fail; only the rest are marked Done.
            for (k in 0 until i) if (steps[k].status != StepStatus.Fail)
                steps[k] = steps[k].copy(status = StepStatus.Done)
            steps[i] = steps[i].copy(status = StepStatus.Fail, failCause = cause)
            fail(target, steps, i, cause, report.errorCode ?: "NM-2402", net, req, report)
            return
        }

        // Connected: bring up the tunnel.
        val info = core.connected
        /**
         * The report says connected but no tunnel info exists, so this is treated as a core
         * failure.
         */
        if (info == null) {
            fail(target, steps, index, FailCause.CoreFailed, "NM-2402", net, req, report)
            return
        }
        val startErr = startTun(info)
        if (startErr != null) {
            core.disconnect("error")
            fail(target, steps, index, FailCause.CoreFailed, "NM-2402", net, req, report)
            return
        }

        /**
         * The session field is replaced only when a different session comes back.
         */
        val finalSess = sessionFor(sess, report.configVersion).also { if (it != sess) session = it }
        _state.value = connectedState(finalSess, info, info.since)
        _events.tryEmit(EngineEvent.AttemptFinished(recordOf(report, target, finalSess.lines, hops)))
        startWatch(target)
        if (!isService && platform.lookupImportedExit) lookupExit(target, info.proxy)
    }

}
