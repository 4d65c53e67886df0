package com.calvovex.client.engine

import com.calvovex.client.engine.net.Addresses
import com.calvovex.client.engine.net.CoreNet
import com.calvovex.client.engine.profile.ConnectProfile
import com.calvovex.client.engine.runner.ConnectionLog
import com.calvovex.client.engine.runner.CoreLogBuffer
import com.calvovex.client.engine.runner.LogScrub
import com.calvovex.client.engine.select.Classifier
import com.calvovex.client.engine.select.CoreProber
import com.calvovex.client.engine.select.PlanContext
import com.calvovex.client.engine.select.Planner
import com.calvovex.client.engine.select.RememberedCombo
import com.calvovex.client.engine.select.SelectionResult
import com.calvovex.client.engine.select.Selector
import com.calvovex.client.engine.select.SuccessPolicy
import com.calvovex.client.engine.select.SuccessStore
import com.calvovex.client.engine.select.matches
import com.calvovex.client.engine.select.serviceKey
import com.calvovex.client.platform.CoreStart
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

class ConnectEngine(
    private val net: CoreNet,
    private val successStore: SuccessStore,
    internal val clock: () -> Long,
    private val scope: CoroutineScope,
) {
    private val _status = MutableStateFlow<CoreStatus>(CoreStatus.Idle)
    val status: StateFlow<CoreStatus> = _status

    internal val log = CoreLogBuffer()

    private val connLog = ConnectionLog { it.asError() }

    @Volatile private var session: Session? = null

    @Volatile private var lastKeep: Set<String> = emptySet()

    @Volatile private var networkUsable: () -> Boolean = { true }

    private suspend fun connectServiceLocked(req: ServiceRequest, rec: Recorder): ConnectReport {
        // A stop reason is given only when a user request replaces a live session. Automatic
        // triggers, and calls with no session, stop with a null reason.
        stopLocked(if (session != null && req.trigger == "user") "switched" else null)
        connLog.begin("service")
        val profile = Ref.ObjectRef<ConnectProfile>()
        profile.element = req.profile
        val etag = Ref.ObjectRef<String?>()
        etag.element = req.etag
        // Set once the profile has been replaced by a refreshed one.
        var refreshedOnce = false
        // This is set before any early return, so a core start failure on the first pass is
        // scrubbed with this profile's keep set.
        lastKeep = keepSet(profile.element)
        rec.start(Step.SERVICE_STATUS, "service")
        if (!req.net.online) {
            return failService(rec, req, profile.element, Step.SERVICE_STATUS, "NM-2003",
                note = "\u672c\u673a\u6ca1\u7f51")
        }
        if (!profile.element.access.connectable) {
            return failService(rec, req, profile.element, Step.SERVICE_STATUS, "NM-2001",
                note = profile.element.access.statusLabel.ifBlank { profile.element.access.status })
        }
        if (req.profileSource == "cached") {
            rec.end(Step.SERVICE_STATUS, StepOutcome.WARN, "NM-2002",
                "\u7f51\u7ad9\u8fde\u4e0d\u4e0a\uff0c\u7528\u4e86\u672c\u673a\u5b58\u7684\u8d44\u6599")
        } else {
            rec.end(Step.SERVICE_STATUS, StepOutcome.PASS)
        }
        val wl = profile.element.access.whitelist
        // The device's public IP lies outside the service whitelist.
        val outsideWhitelist = wl.enabled && req.net.publicIp != null &&
            !Addresses.inAny(req.net.publicIp!!, wl.allowed)
        rec.start(Step.SELECT_ENTRY, "service")
        // Combos that failed after being picked; left out when planning again.
        val unusable = LinkedHashSet<String>()
        while (true) {
            val memoryKey = serviceKey(profile.element.serviceId)
            val remembered = store { successStore.load(memoryKey) }
            val planned = Planner.plan(profile.element, PlanContext(req.net.country, req.net.asn, req.net.ipv6Ok,
                remembered = remembered, now = clock()))
            // Combos that failed after being picked are left out. The remembered combo and the
            // skip list still come from a fresh plan on each pass.
            val plan = if (unusable.isEmpty()) planned
                else planned.copy(candidates = planned.candidates.filter { it.combo !in unusable })
            // Skipped candidates are recorded only on a pass with no unusable combos, so a replan
            // after a failed winner does not list them twice.
            if (unusable.isEmpty()) {
                plan.skipped.forEach { rec.attempt(it.report()) }
            }
            if (plan.candidates.isEmpty()) {
                return failService(rec, req, profile.element, Step.SELECT_ENTRY, "NM-2105",
                    note = "\u6ca1\u6709\u80fd\u7528\u7684\u7ebf\u8def")
            }
            val start = startCore(plan.candidates.map { it.tag }) { opts, l -> serviceConfig(plan, req, opts, l) }
            var local = start.first
            var built = start.second
            val started = start.third
            var clash = net.clash(local.clashPort, local.secret)
            if (started is CoreStart.Failed) {
                // The core message is scrubbed with lastKeep and capped at 500 characters before
                // it goes into the report.
                return failService(rec, req, profile.element, null, started.code,
                    coreError = CoreErrorReport(message = LogScrub.scrub(started.message, lastKeep).take(500)))
            }
            val keep = keepSet(profile.element)
            val latencyUrl = profile.element.checks.latencyUrl.ifBlank { "https://www.gstatic.com/generate_204" }
            var prober = CoreProber(local, latencyUrl, log, net, keep, clock, clash = clash)
            val refreshed = Box<ProfileFetch?>(null)
            var refreshJob: Deferred<ProfileFetch>? = null
            // A profile refresh may run only once per connect and only for profiles with a source.
            val refreshAllowed = req.source != null && !refreshedOnce
            val fromVersion = profile.element.configVersion
            // onServiceProbe can set this flag. A failure seen while the network was down must not
            // erase the remembered combo.
            val netDown = Ref.BooleanRef()
            val result = Selector(clock).run(
                plan.candidates,
                profile.element.selection,
                prober,
                { c -> retest(c, prober, profile.element.selection.attemptTimeoutMs) },
                { c, outcome -> onServiceProbe(rec, netDown, c, outcome) },
                {
                    // The check on refreshJob means a pass starts at most one refresh.
                    // refreshAllowed is false once a refreshed profile has been adopted.
                    if (refreshAllowed && refreshJob == null) {
                        refreshJob = startServiceRefresh(fromVersion, profile, rec, refreshed, req, etag)
                    }
                },
                { refreshed.value is ProfileFetch.Changed },
            )
            // The remembered combo is forgotten only when it failed this time, the probes did not
            // see the network down, and the network is still usable.
            if (remembered != null && SuccessPolicy.failedThisTime(remembered, result.attempts) &&
                !netDown.element && networkUsable()
            ) {
                store { successStore.forget(memoryKey) }
            }
            when (result) {
                is SelectionResult.Aborted -> {
                    // A changed profile arrived during selection: restart with it.
                    val changed = refreshed.value as ProfileFetch.Changed
                    // The old core is shut down before the loop starts one for the new profile.
                    // refreshedOnce stops a second refresh.
                    shutdownCore()
                    refreshedOnce = true
                    profile.element = changed.profile
                    etag.element = changed.etag
                    lastKeep = keepSet(profile.element)
                    continue
                }
                is SelectionResult.NoneWorked -> {
                    if (refreshAllowed) {
                        // An in-flight refresh is reused. Otherwise one is started now, and the
                        // loop waits for it before giving up.
                        val r = (refreshJob ?: startServiceRefresh(fromVersion, profile, rec, refreshed, req, etag))
                            .await()
                        if (r is ProfileFetch.Changed) {
                            shutdownCore()
                            refreshedOnce = true
                            profile.element = r.profile
                            etag.element = r.etag
                            lastKeep = keepSet(profile.element)
                            continue
                        }
                    }
                    val (step, code) = Classifier.summarizeFailure(rec.attempts, outsideWhitelist)
                    // The attempt that matches the summarized code supplies the failed phase and
                    // core error. If none matches, the first real attempt is used.
                    val pick = rec.attempts.firstOrNull { it.errorCode == code && !it.skipped }
                        ?: rec.attempts.firstOrNull { !it.skipped }
                    val note = if (step == Step.SELECT_ENTRY) {
                        rec.withRefresh("\u8bd5\u4e86 " + rec.attempts.count { !it.skipped } +
                            " \u4e2a\u7ec4\u5408\u90fd\u4e0d\u901a")
                    } else {
                        null
                    }
                    // A handshake-level failure means an entry was reached, so the entry step is
                    // closed as passed before the failure is reported.
                    if (step == Step.HANDSHAKE) {
                        rec.end(Step.SELECT_ENTRY, StepOutcome.PASS, null,
                            rec.withRefresh("\u5165\u53e3\u80fd\u8fde\u4e0a"))
                    }
                    return failService(rec, req, profile.element, step, code, pick?.failedPhase, pick?.coreError, note)
                }
                is SelectionResult.Picked -> {
                    val winner = result.winner
                    val first = plan.candidates.first()
                    // This is an identity check. The first candidate is the core's default, so
                    // only a different winner needs a switch.
                    if (winner !== first) {
                        if (!switchTo(clash, winner)) {
                            // The selector could not switch: restart the core with the winner as default.
                            log.add("WARN \u9009\u62e9\u5668\u6362\u4e0d\u5230 " + winner.tag +
                                "\uff0c\u7528\u5b83\u5f53\u9ed8\u8ba4\u91cd\u8d77\u5185\u6838")
                            val again = startCore(plan.candidates.map { it.tag }) { opts, l ->
                                winnerConfig(plan, winner, req, opts, l)
                            }
                            var ok = false
                            // If the restart fails, ok stays false, and the winner is treated like
                            // one that failed its probe.
                            if (again.third !is CoreStart.Failed) {
                                local = again.first
                                built = again.second
                                clash = net.clash(local.clashPort, local.secret)
                                prober = CoreProber(local, latencyUrl, log, net, keep, clock, clash = clash)
                                val outcome = prober.probe(winner, profile.element.selection.attemptTimeoutMs)
                                if (!outcome.ok) {
                                    // Only a failed probe adds an attempt. A passing one goes on
                                    // with the restarted core.
                                    rec.attempt(outcome.report(winner))
                                }
                                ok = outcome.ok
                            }
                            if (!ok) {
                                // With no usable network, the winner is not blamed, and the run
                                // ends as offline.
                                if (!networkUsable()) {
                                    shutdownCore()
                                    return failService(rec, req, profile.element, Step.SELECT_ENTRY, "NM-2003",
                                        note = "\u672c\u673a\u6ca1\u7f51")
                                }
                                unusable.add(winner.combo)
                                // The remembered combo is dropped only when it is this winner.
                                if (remembered != null && remembered.matches(winner)) {
                                    store { successStore.forget(memoryKey) }
                                }
                                shutdownCore()
                                // If every candidate is now unusable, the run fails at the
                                // handshake, since an entry had been selected.
                                if (plan.candidates.none { it.combo !in unusable }) {
                                    rec.end(Step.SELECT_ENTRY, StepOutcome.PASS, null,
                                        rec.withRefresh(winner.entry.name + " \u00b7 " + winner.transport.name))
                                    rec.start(Step.HANDSHAKE, "service")
                                    return failService(rec, req, profile.element, Step.HANDSHAKE, "NM-2402",
                                        coreError = CoreErrorReport(
                                            message = "\u6362\u4e0d\u5230\u9009\u4e2d\u7684\u7ebf\u8def"))
                                }
                                // The loop replans without the unusable combos. refreshedOnce is
                                // unchanged, so a refresh can still happen.
                                continue
                            }
                        }
                    }
                    val warn = Classifier.successNote(rec.attempts, winner.network)
                    rec.end(Step.SELECT_ENTRY, if (warn != null) StepOutcome.WARN else StepOutcome.PASS, warn,
                        rec.withRefresh(winner.entry.name + " \u00b7 " + winner.transport.name))
                    if (winner !== first) {
                        emit(CoreEvent.Fallback(first, winner))
                    }
                    rec.start(Step.HANDSHAKE, "service")
                    val hs = result.outcome.timings
                    // Timings that are null are skipped. For example, udp null, TLS 120, auth 30
                    // and first byte 50 give 200 ms.
                    rec.end(Step.HANDSHAKE, StepOutcome.PASS,
                        durationMs = listOfNotNull(hs.udpHandshakeMs, hs.tlsHandshakeMs, hs.authMs, hs.firstByteMs)
                            .sum())
                    // A non-null second value is an error code. The exit report is returned either
                    // way.
                    val exit = verifyExit(rec, profile.element, local)
                    if (exit.second != null) {
                        return failService(rec, req, profile.element, Step.VERIFY_EXIT, exit.second!!,
                            Phase.VERIFY_EXIT.wire, exit = exit.first)
                    }
                    // The combo is remembered only after the exit check has passed.
                    store {
                        successStore.save(serviceKey(profile.element.serviceId),
                            RememberedCombo(winner.entryId, winner.transportId, winner.address, clock()))
                    }
                    val info = ConnectedInfo(
                        "service",
                        profile.element.serviceId,
                        profile.element.configVersion,
                        winner,
                        profile.element.transportIndex(winner.transportId),
                        exit.first.actual,
                        exit.first.matches == true,
                        result.latencyMs,
                        mode = built.mode,
                        routing = built.routing,
                        connectedAtMs = clock(),
                        proxy = local.proxy,
                    )
                    val healthProber = CoreProber(local, latencyUrl, log, net, keep, clock, false, clash)
                    // The stored request carries the profile and etag actually used, which may be
                    // refreshed ones, not the originals.
                    session = Session("service", local, clash, built, latencyUrl, keep, healthProber, info,
                        req.copy(profile = profile.element, etag = etag.element), profile.element, etag.element,
                        winner)
                    val report = rec.report("service", req.trigger, "connected", profile.element.serviceId,
                        profile.element.configVersion, req.profileSource, inUse = winner.inUse(), exit = exit.first,
                        latencyMs = result.latencyMs, routing = built.routing)
                    _status.value = CoreStatus.Connected(info)
                    emit(CoreEvent.Connected(info))
                    emit(CoreEvent.Finished(report))
                    // A refresh still running is awaited in the engine scope, so it finishes after
                    // the report is returned. Its result is not used here.
                    refreshJob?.let { job ->
                        scope.launch { job.await() }
                    }
                    return report
                }
            }
        }
    }
}
