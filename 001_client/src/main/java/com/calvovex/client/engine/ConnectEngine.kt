/*
 * Runs one proxy-core connection at a time and keeps it as a session. connectService plans
 * entry/transport combos from a profile, starts the core with all of them, lets a Selector probe
 * and pick one, switches the core to it, checks the exit IP and remembers the winning combo.
 * connectHops checks and resolves a chain of hops, starts the core, probes each hop in order and
 * can look up the exit. Connects, disconnect and the core-exit handler take one Mutex, and each
 * connect first stops any live session. Progress goes out through a Recorder as status-flow values
 * and events, and profile updates that arrive while connected are applied in place, reconnected at
 * once, or held as pending for applyPending.
 */
package com.calvovex.client.engine

import com.calvovex.client.engine.config.BuiltConfig
import com.calvovex.client.engine.config.ConfigBuilder
import com.calvovex.client.engine.config.HopSpec
import com.calvovex.client.engine.config.LocalAccess
import com.calvovex.client.engine.config.PlatformOptions
import com.calvovex.client.engine.config.RoutingApplied
import com.calvovex.client.engine.net.Addresses
import com.calvovex.client.engine.net.ClashClient
import com.calvovex.client.engine.net.CoreNet
import com.calvovex.client.engine.net.HttpFailure
import com.calvovex.client.engine.net.NetRequest
import com.calvovex.client.engine.net.NodeResolution
import com.calvovex.client.engine.net.ProxyEndpoint
import com.calvovex.client.engine.profile.ConnectProfile
import com.calvovex.client.engine.runner.ConnectionLog
import com.calvovex.client.engine.runner.CoreLogBuffer
import com.calvovex.client.engine.runner.LogScrub
import com.calvovex.client.engine.runner.SanitizedLine
import com.calvovex.client.engine.select.AppliedVia
import com.calvovex.client.engine.select.Candidate
import com.calvovex.client.engine.select.Classifier
import com.calvovex.client.engine.select.Combo
import com.calvovex.client.engine.select.CoreProber
import com.calvovex.client.engine.select.CoreSupport
import com.calvovex.client.engine.select.MemorySuccessStore
import com.calvovex.client.engine.select.Plan
import com.calvovex.client.engine.select.PlanContext
import com.calvovex.client.engine.select.Planner
import com.calvovex.client.engine.select.ProbeOutcome
import com.calvovex.client.engine.select.ProbeTarget
import com.calvovex.client.engine.select.RememberedCombo
import com.calvovex.client.engine.select.SelectionResult
import com.calvovex.client.engine.select.Selector
import com.calvovex.client.engine.select.SuccessPolicy
import com.calvovex.client.engine.select.SuccessStore
import com.calvovex.client.engine.select.matches
import com.calvovex.client.engine.select.serviceKey
import com.calvovex.client.importer.chain.ChainValidator
import com.calvovex.client.importer.routing.RoutingMode
import com.calvovex.client.platform.CoreExit
import com.calvovex.client.platform.CoreRunner
import com.calvovex.client.platform.CoreStart
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

/** 排查日誌預設顯示的分鐘數。 */
internal const val LOG_SHOW_MINUTES = 30

/**
 * 客户端连接引擎：会话状态、断开、健康检查与自动重连。
 */
class ConnectEngine(
    private val runner: CoreRunner,
    private val net: CoreNet,
    private val platform: PlatformOptions = PlatformOptions(),
    private val successStore: SuccessStore = MemorySuccessStore(),
    internal val clock: () -> Long = { nowMs() },
    coreLog: CoreLogBuffer? = null,
    private val stopNow: (() -> Unit)? = null,
) {
    // Serializes session changes. Kotlin's Mutex is not reentrant, so code already holding it must
    // call the *Locked helpers and never connectService, connectHops or disconnect again. setMode,
    // reconnect, applyProfile and applyPending call those functions from outside the lock.
    private val mutex = Mutex()
    // SupervisorJob keeps a failing child, such as a background refresh or a late-profile job,
    // from cancelling the log and exit collectors launched in init.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    // emit uses tryEmit, which never suspends. With no subscriber an event is simply not kept,
    // because replay is 0. Once the 1024-slot buffer is full, tryEmit returns false and that event
    // is lost.
    private val _events = MutableSharedFlow<CoreEvent>(replay = 0, extraBufferCapacity = 1024)
    val events: SharedFlow<CoreEvent> = _events.asSharedFlow()

    // Moves to Connecting on each Recorder.start and to Connected or Failed at the end of a
    // connect. It returns to Idle on stop, on an unexpected core exit and on close.
    private val _status = MutableStateFlow<CoreStatus>(CoreStatus.Idle)
    val status: StateFlow<CoreStatus> = _status.asStateFlow()
    /** 核心日志（分流降级等 WARN 也写这里）。 */
    // A caller-supplied buffer is shared; otherwise the engine keeps its own.
    internal val log = coreLog ?: CoreLogBuffer()

    // Null means not connected. It is set only at the end of a successful connect and cleared by
    // stopLocked, the fail helpers, onCoreExit and close. It is volatile because getters,
    // healthCheck, testSite and similar callers read it without the mutex.
    @Volatile private var session: Session? = null

    // Cached local ports shared by later core starts. assemble replaces it only when a start
    // reports the address already in use.
    @Volatile private var base: LocalAccess? = null

    // A service request waiting for the user. applyProfile sets it when a reconnect is deferred or
    // fails, and it is cleared only after a reconnect with it succeeds.
    @Volatile private var pending: ServiceRequest? = null

    /** 斷開後日誌仍保留;此集限制它能引用的身分字串。 */
    @Volatile private var lastKeep: Set<String> = emptySet()

    // Wraps the same buffer as log. begin is called at the start of every connect, and recent
    // serves coreLog.
    private val connLog = ConnectionLog(this.log)

    init {
        // UNDISPATCHED runs the coroutine at once on the constructing thread up to its first
        // suspension, so collection has already begun when the constructor returns.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            runner.unexpectedExits.collect(CoreExitCollector(this@ConnectEngine))
        }
        // Runner output is only mirrored into the buffer when the engine owns it.
        if (coreLog == null) {
            // Started the same way as the exit collector, and only when this engine created its
            // own buffer.
            scope.launch(start = CoroutineStart.UNDISPATCHED) {
                runner.output.collect(LogCollector(this@ConnectEngine))
            }
        }
    }

    @Volatile
    var onLateProfile: (suspend (ConnectProfile, String?) -> Unit)? = null

    // Defaults to always true. It is consulted after failed probes, so that a failure caused by
    // the device losing its own network does not discard the remembered combo or mark a combo
    // unusable.
    @Volatile
    var networkUsable: () -> Boolean = { true }

    /** 非空时替代 Clash 的节点切换（仅返回是否成功）。 */
    internal var selectOverride: ((String) -> Boolean)? = null

    // The local proxy is passed to a request only when net.localProxy is set; otherwise the
    // request carries no proxy.
    private fun via(p: ProxyEndpoint): ProxyEndpoint? = if (net.localProxy) p else null

    // Reads the volatile session once; null while idle.
    val connected: ConnectedInfo?
        get() = session?.info

    val localProxy: ProxyEndpoint?
        get() = session?.local?.proxy

    // The whole connect runs under the mutex. When a non-user connect succeeds over a live
    // session, Reconnected is emitted after the Connected and Finished events that the locked
    // connect already sent. For example, an auto_reconnect that succeeds yields Connected,
    // Finished, Reconnected.
    suspend fun connectService(req: ServiceRequest): ConnectReport = mutex.withLock {
        // Captured before connectServiceLocked stops the old session, so it records whether one
        // existed when the call began.
        val wasConnected = session != null
        val rec = Recorder(clock())
        val r = cancellable({
            rec.report(
                "service", req.trigger, "cancelled",
                req.profile.serviceId, req.profile.configVersion, req.profileSource,
            )
        }) { connectServiceLocked(req, rec) }
        // A successful non-user reconnect over an existing session is announced separately.
        if (r.connected && wasConnected && req.trigger != "user") {
            // By now the session is the new one set by the successful connect.
            session?.let { emit(CoreEvent.Reconnected(req.trigger, it.info)) }
        }
        r
    }

    // On cancellation it stops the core and clears the session, publishes a Finished event with
    // the cancelled report, and rethrows so the caller still sees the cancellation. Stopping goes
    // through shutdownCore under NonCancellable, so runner.stop still runs inside the cancelled
    // coroutine. The cancelled lambda is evaluated only on this path.
    private suspend fun cancellable(
        cancelled: () -> ConnectReport,
        block: suspend () -> ConnectReport,
    ): ConnectReport =
        try {
            block()
        } catch (e: CancellationException) {
            stopLocked("cancelled")
            emit(CoreEvent.Finished(cancelled()))
            throw e
        }

    // Runs outside the lock and replays the session's stored request with the new mode and trigger
    // config_update; returns null while idle. Service sessions carry request and hop sessions
    // carry hops, which the !! on the hop branch relies on.
    suspend fun setMode(mode: RoutingMode): ConnectReport? {
        val s = session ?: return null
        val sr = s.request
        return if (sr != null) {
            connectService(sr.copy(mode = mode, trigger = "config_update"))
        } else {
            connectHops(s.hops!!.copy(mode = mode, trigger = "config_update"))
        }
    }

    // Checks service status, then loops through plan, core start and selection. The loop restarts
    // when a changed profile arrives or when a picked combo turns out unusable. Every exit path
    // either returns failService's report or sets the session and returns a connected report.
    private suspend fun connectServiceLocked(req: ServiceRequest, rec: Recorder): ConnectReport {
        // Only a user-started connect over a live session stops it with reason switched. Other
        // triggers pass null, so no Disconnected event fires and a successful reconnect is
        // announced as Reconnected instead.
        stopLocked(if (session != null && req.trigger == "user") "switched" else null)
        connLog.begin("service")
        // Mutable holders let the lambdas given to ServiceRefresh read the current profile and
        // etag after this loop swaps them for refreshed ones.
        val profile = Ref.ObjectRef<ConnectProfile>()
        profile.element = req.profile
        val etag = Ref.ObjectRef<String?>()
        etag.element = req.etag
        // Set once the profile has been replaced by a refreshed one.
        var refreshedOnce = false
        // Set before any failure can happen, so logs scrubbed after a failure refer to this
        // profile's entry addresses.
        lastKeep = keepSet(profile.element)
        rec.start(Step.SERVICE_STATUS, "service")
        if (!req.net.online) {
            // An offline device fails before any core start, with code NM-2003 at the
            // service-status step.
            return failService(rec, req, profile.element, Step.SERVICE_STATUS, "NM-2003",
                note = "\u672c\u673a\u6ca1\u7f51")
        }
        // A non-connectable profile fails with NM-2001. The note falls back from statusLabel to
        // the raw status when the label is blank.
        if (!profile.element.access.connectable) {
            return failService(rec, req, profile.element, Step.SERVICE_STATUS, "NM-2001",
                note = profile.element.access.statusLabel.ifBlank { profile.element.access.status })
        }
        // A cached profile still connects, but the status step is recorded as WARN instead of
        // PASS.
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
        val unusable = LinkedHashSet<Combo>()
        while (true) {
            val memoryKey = serviceKey(profile.element.serviceId)
            // The success store is read on the IO dispatcher through store.
            val remembered = store { successStore.load(memoryKey) }
            val planned = Planner.plan(profile.element, PlanContext(req.net.country, req.net.asn, req.net.ipv6Ok,
                remembered = remembered, now = clock()))
            // Filtering copies the plan only when some combo has been marked unusable.
            val plan = if (unusable.isEmpty()) planned
                else planned.copy(candidates = planned.candidates.filter { it.combo !in unusable })
            // Skipped candidates are recorded only while nothing is marked unusable, so a loop
            // pass after an unusable winner does not record them twice.
            if (unusable.isEmpty()) {
                plan.skipped.forEach { rec.attempt(it.report()) }
            }
            if (plan.candidates.isEmpty()) {
                // An empty candidate list, whether from planning or after excluding unusable
                // combos, fails at entry selection with NM-2105.
                return failService(rec, req, profile.element, Step.SELECT_ENTRY, "NM-2105",
                    note = "\u6ca1\u6709\u80fd\u7528\u7684\u7ebf\u8def")
            }
            // The core is started with a tag for every candidate, and serviceConfig makes the
            // first candidate the selector default.
            val start = startCore(plan.candidates.map { it.tag }) { opts, l -> serviceConfig(plan, req, opts, l) }
            var local = start.first
            var built = start.second
            val started = start.third
            var clash = net.clash(local.clashPort, local.secret)
            // The start error is scrubbed against lastKeep and cut to 500 characters before it
            // goes into the report.
            if (started is CoreStart.Failed) {
                return failService(rec, req, profile.element, null, started.code,
                    coreError = CoreErrorReport(message = LogScrub.scrub(started.message, lastKeep).take(500)))
            }
            // Recomputed from the current profile, which a refresh may have replaced, and handed
            // to every prober built in this pass.
            val keep = keepSet(profile.element)
            // A blank latency URL in the profile falls back to DEFAULT_LATENCY_URL.
            val latencyUrl = profile.element.checks.latencyUrl.ifBlank { DEFAULT_LATENCY_URL }
            var prober = CoreProber(local, latencyUrl, log, net, keep, clock, clash = clash)
            // Shared with ServiceRefresh; the selector's abort predicate reads it.
            val refreshed = Box<ProfileFetch?>(null)
            var refreshJob: Deferred<ProfileFetch>? = null
            // A profile refresh may run only once per connect and only for profiles with a source.
            val refreshAllowed = req.source != null && !refreshedOnce
            val fromVersion = profile.element.configVersion
            val netDown = Ref.BooleanRef()
            // The selector receives the candidates, the selection settings, the prober, a retest
            // function and a per-probe recorder. It also gets a callback that starts the refresh
            // job at most once per pass, and an abort predicate that turns true once a Changed
            // fetch is in the box.
            val result = Selector(clock).run(
                plan.candidates,
                profile.element.selection,
                prober,
                { c -> retest(c, prober, profile.element.selection.attemptTimeoutMs) },
                { c, outcome -> onServiceProbe(rec, netDown, c, outcome) },
                {
                    if (refreshAllowed && refreshJob == null) {
                        refreshJob = startServiceRefresh(fromVersion, profile, rec, refreshed, req, etag)
                    }
                },
                { refreshed.value is ProfileFetch.Changed },
            )
            // The remembered combo is forgotten only when SuccessPolicy says it failed this time
            // and the device's own network was up during and after the probes.
            if (remembered != null && SuccessPolicy.failedThisTime(remembered, result.attempts) &&
                !netDown.element && networkUsable()
            ) {
                store { successStore.forget(memoryKey) }
            }
            when (result) {
                is SelectionResult.Aborted -> {
                    // A changed profile arrived during selection: restart with it.
                    val changed = refreshed.value as ProfileFetch.Changed
                    // The old core is stopped before the loop restarts with the changed profile.
                    // refreshedOnce then blocks a second refresh.
                    shutdownCore()
                    refreshedOnce = true
                    profile.element = changed.profile
                    etag.element = changed.etag
                    lastKeep = keepSet(profile.element)
                    continue
                }
                is SelectionResult.NoneWorked -> {
                    // When every combo failed, any running refresh is awaited, or one is started
                    // and awaited. A Changed result restarts the loop with the new profile; any
                    // other result goes on to the failure report.
                    if (refreshAllowed) {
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
                    // Classifier picks the failing step and code. The attempt reported as the
                    // cause is the first non-skipped attempt with that code, falling back to the
                    // first non-skipped attempt of any kind.
                    val (step, code) = Classifier.summarizeFailure(rec.attempts, outsideWhitelist)
                    val pick = rec.attempts.firstOrNull { it.errorCode == code && !it.skipped }
                        ?: rec.attempts.firstOrNull { !it.skipped }
                    // Only an entry-selection failure gets a note, which counts the non-skipped
                    // attempts and mentions any refresh.
                    val note = if (step == Step.SELECT_ENTRY) {
                        rec.withRefresh("\u8bd5\u4e86 " + rec.attempts.count { !it.skipped } +
                            " \u4e2a\u7ec4\u5408\u90fd\u4e0d\u901a")
                    } else {
                        null
                    }
                    // For a handshake failure the entry step is closed as PASS first, so the
                    // report shows the entry as reachable and the failure at the handshake.
                    if (step == Step.HANDSHAKE) {
                        rec.end(Step.SELECT_ENTRY, StepOutcome.PASS, null,
                            rec.withRefresh("\u5165\u53e3\u80fd\u8fde\u4e0a"))
                    }
                    return failService(rec, req, profile.element, step, code, pick?.failedPhase, pick?.coreError, note)
                }
                is SelectionResult.Picked -> {
                    val winner = result.winner
                    // The first candidate is the core's selector default, so only a different
                    // winner needs a switch.
                    val first = plan.candidates.first()
                    if (winner !== first) {
                        // switchTo reports whether the selection took effect; on false the core is
                        // restarted with the winner as default.
                        if (!switchTo(clash, winner)) {
                            // The selector could not switch: restart the core with the winner as default.
                            log.add("WARN \u9009\u62e9\u5668\u6362\u4e0d\u5230 " + winner.tag +
                                "\uff0c\u7528\u5b83\u5f53\u9ed8\u8ba4\u91cd\u8d77\u5185\u6838")
                            // Same tags as before, but winnerConfig makes the winner the default,
                            // so no switch is needed after this start.
                            val again = startCore(plan.candidates.map { it.tag }) { opts, l ->
                                winnerConfig(plan, winner, req, opts, l)
                            }
                            var ok = false
                            if (again.third !is CoreStart.Failed) {
                                local = again.first
                                built = again.second
                                clash = net.clash(local.clashPort, local.secret)
                                prober = CoreProber(local, latencyUrl, log, net, keep, clock, clash = clash)
                                // The restarted core is probed for the winner alone. A failed
                                // probe is recorded as one more attempt.
                                val outcome = prober.probe(winner, profile.element.selection.attemptTimeoutMs)
                                if (!outcome.ok) {
                                    rec.attempt(outcome.report(winner))
                                }
                                ok = outcome.ok
                            }
                            if (!ok) {
                                // If the device itself has lost network, the connect fails as
                                // offline instead of blaming the combo.
                                if (!networkUsable()) {
                                    shutdownCore()
                                    return failService(rec, req, profile.element, Step.SELECT_ENTRY, "NM-2003",
                                        note = "\u672c\u673a\u6ca1\u7f51")
                                }
                                // The winner is excluded from later plans. If it is the remembered
                                // combo it is also forgotten, and the core is stopped before
                                // deciding whether to loop.
                                unusable.add(winner.combo)
                                if (remembered != null && remembered.matches(winner)) {
                                    store { successStore.forget(memoryKey) }
                                }
                                shutdownCore()
                                // Example: the plan has A (first) and B, and B wins but cannot be
                                // switched to or restarted. A is still left, so the loop plans
                                // again without B, A is first and needs no switch. With only B in
                                // the plan, the connect fails at the handshake with NM-2402.
                                if (plan.candidates.none { it.combo !in unusable }) {
                                    rec.end(Step.SELECT_ENTRY, StepOutcome.PASS, null,
                                        rec.withRefresh(winner.entry.name + " \u00b7 " + winner.transport.name))
                                    rec.start(Step.HANDSHAKE, "service")
                                    return failService(rec, req, profile.element, Step.HANDSHAKE, "NM-2402",
                                        coreError = CoreErrorReport(
                                            message = "\u6362\u4e0d\u5230\u9009\u4e2d\u7684\u7ebf\u8def"))
                                }
                                continue
                            }
                        }
                    }
                    // successNote can turn a successful selection into a WARN step, based on the
                    // attempts and the winner's network.
                    val warn = Classifier.successNote(rec.attempts, winner.network)
                    rec.end(Step.SELECT_ENTRY, if (warn != null) StepOutcome.WARN else StepOutcome.PASS, warn,
                        rec.withRefresh(winner.entry.name + " \u00b7 " + winner.transport.name))
                    // Fallback is emitted only when the winner was not the default first
                    // candidate.
                    if (winner !== first) {
                        emit(CoreEvent.Fallback(first, winner))
                    }
                    rec.start(Step.HANDSHAKE, "service")
                    // Handshake time is the sum of the non-null timings. For example, UDP null,
                    // TLS 40, auth 10 and first byte 25 gives 75 ms.
                    val hs = result.outcome.timings
                    rec.end(Step.HANDSHAKE, StepOutcome.PASS,
                        ms = listOfNotNull(hs.udpHandshakeMs, hs.tlsHandshakeMs, hs.authMs, hs.firstByteMs)
                            .sum())
                    // A non-null second value is a failure code, returned only when onMismatch
                    // asks for failure.
                    val exit = verifyExit(rec, profile.element, local)
                    if (exit.second != null) {
                        return failService(rec, req, profile.element, Step.VERIFY_EXIT, exit.second!!,
                            Phase.VERIFY_EXIT.wire, exit = exit.first)
                    }
                    // The winning combo is saved under the service key with the current time, for
                    // the next plan to use as remembered.
                    store {
                        successStore.save(serviceKey(profile.element.serviceId),
                            RememberedCombo(winner.entryId, winner.transportId, winner.address, clock()))
                    }
                    // exitVerified is true only when the exit check found a match; it is false
                    // when the check was skipped or no IP came back.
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
                        since = clock(),
                        proxy = local.proxy,
                    )
                    // A separate prober for healthCheck. It is built with the seventh argument
                    // false, unlike the selection probers.
                    val healthProber = CoreProber(local, latencyUrl, log, net, keep, clock, false, clash)
                    // The stored request carries the latest profile and etag, so reconnect and
                    // setMode replay refreshed data. inUse is the winner.
                    session = Session("service", local, clash, built, latencyUrl, keep, healthProber, info,
                        req.copy(profile = profile.element, etag = etag.element), profile.element, etag.element,
                        winner)
                    val report = rec.report("service", req.trigger, "connected", profile.element.serviceId,
                        profile.element.configVersion, req.profileSource, inUse = winner.inUse(), exit = exit.first,
                        latencyMs = result.latencyMs, routing = built.routing)
                    // Status is set before the events, so a collector reacting to Connected
                    // already sees the Connected status.
                    _status.value = CoreStatus.Connected(info)
                    emit(CoreEvent.Connected(info))
                    emit(CoreEvent.Finished(report))
                    // A refresh still running is awaited in the engine scope, so it finishes after
                    // the report is returned. A changed profile then goes to LateProfileApplier.
                    refreshJob?.let { job ->
                        scope.launch { LateProfileApplier(this@ConnectEngine, job).applyFetch() }
                    }
                    return report
                }
            }
        }
    }

    /** 后台重拉一次服务资料（[ServiceRefresh]），资料与 ETag 取调用时刻的最新值。 */
    private fun startServiceRefresh(
        fromVersion: Int,
        profileRef: Ref.ObjectRef<ConnectProfile>,
        rec: Recorder,
        refreshed: Box<ProfileFetch?>,
        req: ServiceRequest,
        etagRef: Ref.ObjectRef<String?>,
    ): Deferred<ProfileFetch> = scope.async {
        // The profile and etag are passed as getters, so ServiceRefresh reads them when it needs
        // them, not when it is started.
        ServiceRefresh(this@ConnectEngine, fromVersion, { profileRef.element }, rec, refreshed, req, { etagRef.element }).run()
    }

    /** 记下一次探测；失败时本机没网就标 [netDown]，记住的组合不因此作废。 */
    private fun onServiceProbe(rec: Recorder, netDown: Ref.BooleanRef, c: Candidate, outcome: ProbeOutcome) {
        // Each probe is recorded first. A failed probe while networkUsable is false marks the pass
        // as network-down, which later spares the remembered combo.
        rec.attempt(outcome.report(c))
        if (!outcome.ok && !networkUsable()) netDown.element = true
    }

    /** 服务配置：全部候选，首个候选为 selector 默认。 */
    private fun serviceConfig(plan: Plan, req: ServiceRequest, opts: PlatformOptions, l: LocalAccess): BuiltConfig =
        ConfigBuilder.forService(plan.candidates, plan.candidates.first(), req.mode, l, opts)

    /** 同 [serviceConfig]，但以 [winner] 为 selector 默认（切不过去时重起内核用）。 */
    private fun winnerConfig(plan: Plan, winner: Candidate, req: ServiceRequest, opts: PlatformOptions, l: LocalAccess): BuiltConfig =
        ConfigBuilder.forService(plan.candidates, winner, req.mode, l, opts)

    // Success-store calls run on the IO dispatcher so blocking storage work stays off the Default
    // threads.
    private suspend fun <T> store(block: () -> T): T = withContext(Dispatchers.IO) { block() }

    /** 切到候选节点，并回读 Clash 当前选择确认切换生效。 */
    private suspend fun switchTo(clash: ClashClient, c: Candidate): Boolean {
        // When set, the override stands in for both the select call and the read-back check.
        selectOverride?.let { return it(c.tag) }
        // A select call that succeeds is not trusted alone. The current selection is read back and
        // must equal the candidate's tag.
        if (!clash.select(ConfigBuilder.PROXY_TAG, c.tag)) return false
        return clash.selected(ConfigBuilder.PROXY_TAG) == c.tag
    }

    /** 复测单个候选；失败返回 null。 */
    private suspend fun retest(c: Candidate, prober: CoreProber, timeoutMs: Long): Long? {
        // The retest targets the candidate's tag with no direct address, using the candidate's
        // port and network. It returns the latency only when the probe passes.
        val target = ProbeTarget(c.tag, null, c.port, c.network)
        val outcome = prober.probeTarget(target, timeoutMs)
        return if (outcome.ok) outcome.ms else null
    }

    /**
     * 核对出口 IP 是否在期望列表内。
     * 返回的第二项非空时为失败码（onMismatch 既非 skip 也非 warn 时不匹配）。
     */
    private suspend fun verifyExit(
        rec: Recorder,
        profile: ConnectProfile,
        local: LocalAccess,
    ): Pair<ExitReport, String?> {
        // The exit step is always started and either ended here or left for failService to end as
        // FAIL.
        val expected = profile.expectedExit
        rec.start(Step.VERIFY_EXIT, "service")
        // The check is skipped when onMismatch is skip, no exit IPs are expected, or the profile
        // has no exit-IP URL.
        if (expected.onMismatch == "skip" || expected.all.isEmpty() || profile.checks.exitIpUrl.isBlank()) {
            rec.end(Step.VERIFY_EXIT, StepOutcome.SKIP)
            return ExitReport(expected.all, null, null) to null
        }
        val t = clock()
        // Each fetch gets twice the attempt timeout, and exitIp tries up to twice. With a 3000 ms
        // attempt timeout, the lookup can take about 12 s.
        val ip = exitIp(profile.checks.exitIpUrl, local.proxy, profile.selection.attemptTimeoutMs * 2)
        val ms = clock() - t
        // A missing exit IP is recorded as a WARN with NM-2302, and the connect still succeeds.
        if (ip == null) {
            rec.end(Step.VERIFY_EXIT, StepOutcome.WARN, "NM-2302", "查不到出口 IP", ms)
            return ExitReport(expected.all, null, null, ms) to null
        }
        // A match on any expected address counts, compared with Addresses.sameIp.
        val matches = expected.all.any { Addresses.sameIp(it, ip) }
        return if (matches) {
            rec.end(Step.VERIFY_EXIT, StepOutcome.PASS, null, null, ms)
            ExitReport(expected.all, ip, true, ms) to null
        } else if (expected.onMismatch == "warn") {
            rec.end(Step.VERIFY_EXIT, StepOutcome.WARN, "NM-2301", "出口 IP 对不上", ms)
            ExitReport(expected.all, ip, false, ms) to null
        } else {
            // For any other onMismatch value the step is left open and NM-2301 is returned. The
            // caller then fails the connect through failService, which ends the step as FAIL.
            ExitReport(expected.all, ip, false, ms) to "NM-2301"
        }
    }

    /** 经代理查询出口 IP，最多尝试两次；查不到返回 null。 */
    suspend fun exitIp(url: String, proxy: ProxyEndpoint, timeoutMs: Long): String? {
        // Up to two fetches, each capped at 8192 bytes. Cancellation is rethrown, while any other
        // exception or an unparsable body counts as a miss, and the first IP found is returned.
        repeat(2) {
            val ip = try {
                Addresses.exitIpFrom(net.fetch(NetRequest(url, timeoutMs, via(proxy), maxBytes = 8192)).text())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                null
            }
            if (ip != null) return ip
        }
        return null
    }

    /** 关停内核、结束当前步骤并发布失败报告。 */
    private suspend fun failService(
        rec: Recorder,
        req: ServiceRequest,
        profile: ConnectProfile,
        step: Step?,
        code: String,
        failedPhase: String? = null,
        coreError: CoreErrorReport? = null,
        note: String? = null,
        exit: ExitReport? = null,
    ): ConnectReport {
        // The core is stopped and the session cleared on every failure. The step is ended only
        // when one is given; core-start failures pass null.
        shutdownCore()
        session = null
        if (step != null) {
            rec.end(step, StepOutcome.FAIL, code, note)
        }
        val report = rec.report(
            "service",
            req.trigger,
            "failed",
            profile.serviceId,
            profile.configVersion,
            req.profileSource,
            step?.wire,
            failedPhase,
            code,
            coreError,
            exit = exit,
        )
        // Status becomes Failed before the Finished event is published.
        _status.value = CoreStatus.Failed(report)
        emit(CoreEvent.Finished(report))
        return report
    }

    /**
     * Runs the whole connect inside `mutex.withLock`. If the connect is cancelled, a
     * [CoreEvent.Finished] with a "cancelled" report is emitted and the cancellation is rethrown.
     * When a connect that was not started by the user succeeds while a session already existed,
     * a [CoreEvent.Reconnected] event is emitted.
     */
    suspend fun connectHops(req: HopsRequest): ConnectReport = mutex.withLock {
        // Captured before connectHopsLocked stops the old session.
        val wasConnected = session != null
        val rec = Recorder(clock())
        val report = cancellable({ rec.report(req.subject, req.trigger, "cancelled") }) {
            connectHopsLocked(req, rec)
        }
        // Same rule as connectService: a non-user success over a live session also emits
        // Reconnected.
        if (report.connected && wasConnected && req.trigger != "user") {
            session?.let { emit(CoreEvent.Reconnected(req.trigger, it.info)) }
        }
        report
    }

    // 多跳：校验 + 解析节点 + 起内核 + 逐跳探测 + 核对出口
    private suspend fun connectHopsLocked(req: HopsRequest, rec: Recorder): ConnectReport {
        // 已有会话且是用户主动切换时按 "switched" 收尾
        stopLocked(if (session != null && req.trigger == "user") "switched" else null)
        // Log marking uses the request's subject in place of service.
        connLog.begin(req.subject)
        val subject = req.subject

        // 各跳的 server 地址
        val keep = req.hops.mapNotNull { serverOf(it.outbound) }.toSet()
        // Starts as the hops' server strings. It is widened below with the resolved node
        // addresses, so log scrubbing covers both.
        lastKeep = keep
        // 断网时直接失败
        rec.start(Step.SERVICE_STATUS, subject)
        // Offline fails right away with NM-2003, and no core is started.
        if (!req.net.online) return failHops(rec, req, Step.SERVICE_STATUS, "NM-2003", note = "本机没网")
        // A hop chain has no service to check, so this step is always SKIP once the device is
        // online.
        rec.end(Step.SERVICE_STATUS, StepOutcome.SKIP)
        rec.start(Step.SELECT_ENTRY, subject)
        // 跳上 outbound type 须是内核认的
        val badType = req.hops.mapNotNull {
            val t = it.outbound["type"]?.jsonPrimitive?.contentOrNull
            if (t != null && t !in CoreSupport.OUTBOUND_TYPES) "${it.name}（$t）" else null
        }
        if (badType.isNotEmpty())
            return failHops(rec, req, Step.SELECT_ENTRY, "NM-2105",
                coreError = CoreErrorReport(message = "内核不支持：${badType.joinToString("、")}"),
                note = "内核不支持这种协议")
        // 解析各跳节点地址
        val resolution = resolveNodes(req.hops)
        // Any domain that failed to resolve fails the connect. Each one is listed with the last
        // resolver that was tried.
        val unresolved = resolution.values.filter { !it.ok }
        if (unresolved.isNotEmpty())
            return failHops(rec, req, Step.SELECT_ENTRY, "NM-2105", Phase.RESOLVE.wire,
                CoreErrorReport(message = "节点地址解析不了：${unresolved.joinToString("；") { "${it.host}（${it.tried.lastOrNull()})" }}"),
                "节点地址解析不了")
        // Maps each node domain to its resolved addresses; ConfigBuilder.forHops and directAddress
        // use it.
        val nodeHosts = resolution.mapValues { it.value.addresses }
        // The scrub allow-list is the hop servers plus every resolved address.
        val allow = keep + nodeHosts.values.flatten()
        lastKeep = allow
        // Probe tags are hop-1 to hop-n by position; three hops give hop-1, hop-2 and hop-3.
        val names = req.hops.indices.map { "hop-${it + 1}" }
        val (local, built, started) = startCore(names) { opts, l ->
            val out = ConfigBuilder.forHops(req.hops, req.mode, req.conversion, l, opts, nodeHosts)
            // guard throws when the built config has no outbound or endpoint with the proxy tag.
            guard(out)
            out
        }
        // The control client is created before the start result is checked, and is used only when
        // the start succeeded.
        val control = net.clash(local.clashPort, local.secret)
        if (started is CoreStart.Failed) {
            return failHops(rec, req, null, started.code,
                coreError = CoreErrorReport(message = LogScrub.scrub(started.message, allow).take(500)))
        }

        // One prober serves every hop, and its scrub list is the full allow-list.
        val prober = CoreProber(local, req.latencyUrl, log, net, allow, clock, clash = control)
        val lat = mutableListOf<Long?>()
        for ((i, hop) in req.hops.withIndex()) {
            // 每跳有自己的地址/端口/网络，只有第 1 跳带直连地址
            val target = ProbeTarget(names[i],
                if (i == 0) directAddress(hop, nodeHosts) else null,
                portOf(hop.outbound), networkOf(hop))
            // Only the first hop is probed with a direct address; later hops go through the chain
            // with no address.
            val firstProbe = prober.probeTarget(target, req.timeoutMs)
            rec.attempt(hopAttempt(hop, target, firstProbe))
            // A failed hop emits HopChecked false. Hop 1 failures are classified from the attempts
            // with no whitelist context. A later hop fails at the handshake with the probe's code,
            // or NM-2206 when the probe has none.
            if (!firstProbe.ok) {
                emit(CoreEvent.HopChecked(i, false, null, firstProbe.code, firstProbe.coreError))
                if (i == 0) {
                    val (step, code) = Classifier.summarizeFailure(rec.attempts, false)
                    return failHops(rec, req, step, code, firstProbe.phase?.wire,
                        firstProbe.coreError?.let { CoreErrorReport(message = it.take(500)) }, "第 1 跳不通")
                }
                return failHops(rec, req, Step.HANDSHAKE, firstProbe.code ?: "NM-2206", firstProbe.phase?.wire,
                    firstProbe.coreError?.let { CoreErrorReport(message = it.take(500)) }, "第 ${i + 1} 跳不通")
            }
            // 不带直连地址再测一次，通了就用这次的时延
            val e2e = prober.probeTarget(target.copy(address = null), req.timeoutMs).takeIf { it.ok }?.ms
            lat.add(e2e ?: firstProbe.ms)
            emit(CoreEvent.HopChecked(i, true, e2e ?: firstProbe.ms, null, null))
            // After hop 1 passes, entry selection ends and the handshake step opens. The step
            // stays open until every hop has passed.
            if (i == 0) {
                rec.end(Step.SELECT_ENTRY, StepOutcome.PASS)
                rec.start(Step.HANDSHAKE, subject)
            }
        }
        rec.end(Step.HANDSHAKE, StepOutcome.PASS)
        rec.start(Step.VERIFY_EXIT, subject)
        var exitReport: ExitReport? = null
        var confirmedExit: String? = null
        var matches = false
        // The exit is looked up only when the request has a URL and the platform options allow
        // lookups for imported chains.
        val exitUrl = req.exitIpUrl?.takeIf { platform.lookupImportedExit }
        if (exitUrl == null) rec.end(Step.VERIFY_EXIT, StepOutcome.SKIP)
        else {
            val ex0 = clock()
            val exit = exitIp(exitUrl, local.proxy, req.timeoutMs)
            confirmedExit = exit
            val exLat = clock() - ex0

            // The match is null when no exit IPs are expected or no IP came back. Null with an IP
            // passes, a missing IP is a WARN, and false fails the connect with NM-2301.
            val m = if (req.expectedExit.isNotEmpty() && exit != null)
                req.expectedExit.any { Addresses.sameIp(it, exit) } else null
            exitReport = ExitReport(req.expectedExit, exit, m, exLat)
            matches = m == true
            if (exit == null)
                rec.end(Step.VERIFY_EXIT, StepOutcome.WARN, "NM-2302", "查不到出口 IP", exLat)
            else if (m == false)
                return failHops(rec, req, Step.VERIFY_EXIT, "NM-2301", Phase.VERIFY_EXIT.wire, exit = exitReport)
            else rec.end(Step.VERIFY_EXIT, StepOutcome.PASS, ms = exLat)
        }
        // Per-hop latencies are converted to Int for ChainValidator.increments and the results
        // back to Long.
        val hopIncrements = ChainValidator.increments(lat.map { it?.toInt() }).map { it?.toLong() }
        // End-to-end latency is the last hop's measured latency, or null when there are no hops.
        val e2e = lat.lastOrNull()
        val info = ConnectedInfo(subject, exitIp = confirmedExit, exitVerified = matches, latencyMs = e2e,
            hopLatencies = hopIncrements, mode = built.mode, routing = built.routing, since = clock(), proxy = local.proxy)
        // Hop sessions carry hops but no request, profile or inUse. healthCheck therefore probes
        // built.proxyTag, and applyProfile treats them as not connected to the service.
        session = Session(subject, local, control, built, req.latencyUrl, allow, CoreProber(local, req.latencyUrl, log, net, allow, clock, false, control), info, hops = req)
        val report = rec.report(
            subject = subject, trigger = req.trigger, result = "connected",
            exit = exitReport, latencyMs = e2e, routing = built.routing,
        )
        _status.value = CoreStatus.Connected(info)
        emit(CoreEvent.Connected(info))
        emit(CoreEvent.Finished(report))
        return report
    }

    /** 多跳配置须含出口 tag（[BuiltConfig.proxyTag]）。 */
    private fun guard(out: BuiltConfig) {
        // Checks that the exit tag appears among the tags of the config's outbounds and endpoints;
        // throws IllegalStateException otherwise.
        check(out.proxyTag in outboundTags(out.json)) { "配置里没有出口 ${out.proxyTag}" }
    }

    /** Shut the core down and finish a FAILED [rec] report; returns it. */
    private suspend fun failHops(
        rec: Recorder,
        req: HopsRequest,
        step: Step?,
        code: String,
        failedPhase: String? = null,
        coreError: CoreErrorReport? = null,
        note: String? = null,
        exit: ExitReport? = null,
    ): ConnectReport {
        // Same sequence as failService: stop the core, clear the session, end the given step, then
        // set status before publishing Finished.
        shutdownCore()
        session = null
        step?.let { rec.end(it, StepOutcome.FAIL, code, note) }
        val report = rec.report(req.subject, req.trigger, "failed", uiStep = step?.wire, failedPhase = failedPhase, errorCode = code, coreError = coreError, exit = exit)
        _status.value = CoreStatus.Failed(report)
        emit(CoreEvent.Finished(report))
        return report
    }

    /** An [AttemptReport] built from a probe's [HopSpec] + [ProbeTarget] + [ProbeOutcome]. */
    private fun hopAttempt(h: HopSpec, t: ProbeTarget, o: ProbeOutcome): AttemptReport =
        AttemptReport(
            address = serverOf(h.outbound) ?: "",
            port = t.port,
            transportId = t.tag,
            kind = h.outbound["type"]?.jsonPrimitive?.contentOrNull,
            network = t.network,
            ipFamily = if (serverOf(h.outbound)?.contains(':') == true) "ipv6" else "ipv4",
            result = o.result.wire,
            failedPhase = if (o.ok) null else o.phase?.wire,
            ms = o.ms, timings = o.timings,
            errorCode = if (o.ok) null else o.code,
            coreError = o.coreError?.let { CoreErrorReport(message = it.take(500)) },
        )

    /** Read server address/port from the common outbound shapes (single / peers[0]). */
    private fun serverOf(o: JsonObject): String? =
        o["server"]?.jsonPrimitive?.contentOrNull
            ?: (o["peers"] as? JsonArray)?.firstOrNull()?.let { it as? JsonObject }?.get("address")?.jsonPrimitive?.contentOrNull

    // Port comes from server_port, then from the first peer's port, and is 0 when neither is an
    // integer.
    private fun portOf(o: JsonObject): Int =
        o["server_port"]?.jsonPrimitive?.intOrNull
            ?: (o["peers"] as? JsonArray)?.firstOrNull()?.let { it as? JsonObject }?.get("port")?.jsonPrimitive?.intOrNull
            ?: 0

    /** Transport of an outbound block by its sing-box `type`. */
    private fun networkOf(h: HopSpec): String = when (h.outbound["type"]?.jsonPrimitive?.contentOrNull) {
        "hysteria", "hysteria2", "tuic", "wireguard" -> "udp"
        else -> if (h.endpoint) "udp" else "tcp"
    }

    /** Start the core for [tags]; if the local address is taken, rebuild once with fresh local ports. */
    private suspend fun startCore(tags: List<String>, build: (PlatformOptions, LocalAccess) -> BuiltConfig): Triple<LocalAccess, BuiltConfig, CoreStart> {
        // The first start uses the cached local ports. If it fails with a message containing
        // "address already in use" in any letter case, the config is rebuilt on fresh ports and
        // started once more. A second failure is returned as is.
        var (access, built, json) = assemble(tags, fresh = false, build = build)
        var start = runner.start(json, READY_TIMEOUT_MS)
        if (start is CoreStart.Failed && start.message.lowercase().contains("address already in use")) {
            val r = assemble(tags, fresh = true, build = build)
            access = r.first; built = r.second
            start = runner.start(r.third, READY_TIMEOUT_MS)
        }
        // Where routing landed is logged once per successful core start.
        if (start !is CoreStart.Failed) logRouting(built.routing)
        return Triple(access, built, start)
    }

    // Builds on the IO dispatcher. A fresh port set also replaces base, so later starts reuse it.
    private suspend fun assemble(
        tags: List<String>,
        fresh: Boolean,
        build: (PlatformOptions, LocalAccess) -> BuiltConfig,
    ): Triple<LocalAccess, BuiltConfig, String> = withContext(Dispatchers.IO) {
        // Reuse the cached local ports unless a fresh set is asked for.
        val baseAccess = (if (!fresh) base else null)
            ?: LocalAccess.create(emptyList(), net.freeLocalPorts()).also { base = it }
        // The shared port set is given the probe tags for this start.
        val access = baseAccess.withProbes(tags)
        // The builder receives the platform options merged with the runner's setup and the access
        // for this start.
        val built = build(platform.withSetup(runner.setup), access)
        // The built JSON is encoded with configJson, and this string is what runner.start
        // receives.
        Triple(access, built, configJson.encodeToString(JsonObject.serializer(), built.json))
    }

    // Every stop in this class goes through here, so a cancelled caller still completes the stop.
    private suspend fun shutdownCore() {
        // NonCancellable：协程被外部取消时也不打断 stop。
        withContext(NonCancellable) { runner.stop() }
    }

    /**
     * 分流有跳过规则或降级时，往核心日志写一行 WARN 说明，并发 [CoreEvent.RoutingChanged]。
     */
    private fun logRouting(r: RoutingApplied) {
        // Nothing is logged unless rules were skipped or a note is present; the note itself is not
        // written to the line.
        if (r.rulesSkipped == null && r.note == null) return
        // Example: 12 rules used and 3 skipped, two of them by one type, in SMART when GLOBAL was
        // asked for, gives one WARN line with three parts. The parts are the used count, the
        // skipped count with its per-type breakdown, and the mode actually used.
        val parts = buildList {
            if (r.rulesUsed != null) add("订阅规则用上 ${r.rulesUsed} 条")
            r.rulesSkipped?.let { sk ->
                add("跳过 $sk 条" +
                    (if (r.skippedByType.isEmpty()) "" else "（${r.skippedByType.entries.joinToString("、") { "${it.key}${it.value}" }}）"))
            }
            // The mode part is added only when the applied mode differs from the requested one.
            if (r.mode != r.requested) add("按${modeName(r.mode)}走")
        }
        log.add("WARN 分流：" + parts.joinToString("，"))
        emit(CoreEvent.RoutingChanged(r))
    }

    // Display names for the modes in the routing WARN line.
    private fun modeName(m: RoutingMode): String = when (m) {
        RoutingMode.SUBSCRIPTION_RULES -> "订阅自带的规则"
        RoutingMode.SMART -> "智能分流"
        RoutingMode.GLOBAL -> "全局"
    }

    // ---- 断开 / 健康 / 重连 ------------------------------------------

    suspend fun disconnect(reason: String = "user") = mutex.withLock { stopLocked(reason) }

    /**
     * 该 hop 直拨用的地址：域名节点优先取解析到的 IPv4，没有则取首个地址，都没有返 null；
     * 非域名节点返 [serverOf] 的结果。
     */
    private fun directAddress(h: HopSpec, nodeHosts: Map<String, List<String>>): String? {
        // Non-domain servers return their server string. A domain node prefers its first resolved
        // address without a colon, then its first address, then null.
        val domain = ConfigBuilder.serverDomain(h.outbound) ?: return serverOf(h.outbound)
        val v4first = nodeHosts[domain].orEmpty().firstOrNull { !it.contains(':') }
        return v4first ?: nodeHosts[domain].orEmpty().firstOrNull()
    }

    /**
     * 把这组跳里的域名节点去重后交给 [CoreNet.resolveAll] 解析；没有域名节点时返空表。
     */
    private suspend fun resolveNodes(hops: List<HopSpec>): Map<String, NodeResolution> {
        // Duplicate domains are resolved once; with no domain nodes the resolver is not called.
        val domains = hops.mapNotNull { ConfigBuilder.serverDomain(it.outbound) }.distinct()
        if (domains.isEmpty()) return emptyMap()
        return net.resolveAll(domains)
    }

    /**
     * 停内核、清会话（调用方须已持锁）。原先有会话且给了 [reason] 时发 [CoreEvent.Disconnected]。
     */
    private suspend fun stopLocked(reason: String?) {
        // Disconnected is emitted only when a session existed and a reason was given. Status
        // becomes Idle in every case, including when nothing was running.
        val wasLive = session != null
        shutdownCore()
        session = null
        if (wasLive && reason != null) emit(CoreEvent.Disconnected(reason))
        _status.value = CoreStatus.Idle
    }

    /** 真测活：用会话的 prober 对当前在用出站探一次；没会话直接报没连着。 */
    suspend fun healthCheck(timeoutMs: Long = 5_000): Health {
        // Idle gives an immediate failure without probing.
        val s = session ?: return Health(ok = false, latencyMs = null, error = "没连着")
        // Service sessions probe the in-use candidate's tag, port and network. Hop sessions have
        // no inUse and probe the exit tag with port 0 over tcp.
        val tag = s.inUse?.tag ?: s.built.proxyTag
        val r = s.prober.probeTarget(
            ProbeTarget(tag = tag, address = null, port = s.inUse?.port ?: 0, network = s.inUse?.network ?: "tcp"),
            timeoutMs,
        )
        // The error text joins the probe's code and core error with a space. When both are absent
        // it falls back to the result's wire name.
        return if (r.ok) Health(ok = true, latencyMs = r.ms) else Health(ok = false, latencyMs = null, error = (listOfNotNull(r.code, r.coreError).joinToString(" ")).ifBlank { r.result.wire })
    }

    /**
     * 自动重连：用当前会话记下的入参（服务请求或跳组请求）换上 [trigger] 重跑一遍 connect；
     * 没会话返 null。
     */
    suspend fun reconnect(trigger: String = "auto_reconnect"): ConnectReport? {
        // Replays the stored request with the new trigger; returns null while idle. Going through
        // connectService or connectHops means it takes the mutex.
        val s = session ?: return null
        val sr = s.request
        return if (sr != null) connectService(sr.copy(trigger = trigger))
        else connectHops(s.hops!!.copy(trigger = trigger))
    }

    /**
     * 静默升级 :在连着时到货 profile,按 [com.calvovex.client.engine.select.ProfileUpdatePolicy] 决策。
     * KeepConnection → 只换 session 里的资料,无需复连;Reconnect → 仅当调用方传 [canReconnectNow]=true 时真重连,
     * 否则或重连失败时挂一条 pending;用户点 [applyPending] 时再做重连。
     */

    suspend fun applyProfile(
        profile: ConnectProfile,
        etag: String?,
        canReconnectNow: Boolean = true,
        onReport: (ConnectReport) -> Unit = {},
    ): AppliedVia? {
        // The session is read once without the lock, so the decision uses that snapshot.
        val sess = session
        // True only for a service session whose profile has the same service id; hop sessions have
        // no profile.
        val connectedHere = sess?.profile?.serviceId == profile.serviceId
        // Planning context comes from the session request's network info when there is one, and
        // otherwise carries only the current time.
        val ctx = sess?.request?.net?.let { n ->
            com.calvovex.client.engine.select.PlanContext(
                country = n.country,
                asn = n.asn,
                ipv6Ok = n.ipv6Ok,
                now = clock(),
            )
        } ?: com.calvovex.client.engine.select.PlanContext(now = clock())
        val decision = com.calvovex.client.engine.select.ProfileUpdatePolicy.decide(
            connectedHere,
            sess?.inUse?.combo,
            sess?.profile,
            profile,
            ctx,
        )
        return when (decision) {
            is com.calvovex.client.engine.select.ProfileUpdatePolicy.Decision.Idle -> {
                emit(CoreEvent.ProfileApplied(profile.configVersion, AppliedVia.IDLE, null))
                AppliedVia.IDLE
            }
            is com.calvovex.client.engine.select.ProfileUpdatePolicy.Decision.KeepConnection -> {
                // Under the lock the live session is read again, since it may have changed after
                // the snapshot. Profile, etag, stored request and configVersion are updated, and
                // status is set again with the new info.
                mutex.withLock {
                    session?.let {
                        it.profile = profile
                        it.etag = etag
                        it.request = it.request?.copy(profile = profile, etag = etag)
                        it.info = it.info.copy(configVersion = profile.configVersion)
                        _status.value = CoreStatus.Connected(it.info)
                    }
                }
                emit(CoreEvent.ProfileApplied(profile.configVersion, AppliedVia.NO_RECONNECT, null))
                AppliedVia.NO_RECONNECT
            }
            is com.calvovex.client.engine.select.ProfileUpdatePolicy.Decision.Reconnect -> {
                // Requires a live service session; the !! throws otherwise. The new request is
                // marked fresh with trigger config_update.
                val base = sess!!.request!!
                val req = base.copy(
                    profile = profile, etag = etag,
                    profileSource = "fresh", trigger = "config_update",
                )
                // When reconnecting is not allowed now, the request is stored as pending and null
                // is returned.
                if (!canReconnectNow) {
                    pending = req
                    emit(CoreEvent.ProfileUpdatePending(profile.configVersion, decision.why))
                    null
                } else {
                    val t0 = clock()
                    // Goes through connectService, so this waits for the mutex and stops the
                    // current session first.
                    val rep = connectService(req)
                    onReport(rep)
                    if (rep.connected) {
                        pending = null
                        // Dwell is the time the reconnect took, measured with the engine clock.
                        val dwell = clock() - t0
                        emit(CoreEvent.ProfileApplied(profile.configVersion, AppliedVia.AUTO_RECONNECT, dwell))
                        AppliedVia.AUTO_RECONNECT
                    } else {
                        // A failed automatic reconnect is kept as pending with trigger user, ready
                        // for applyPending.
                        pending = req.copy(trigger = "user")
                        emit(CoreEvent.ProfileUpdatePending(profile.configVersion, "用新资料重连没成功"))
                        null
                    }
                }
            }
        }
    }

    /** 用户确认后用挂起的请求重连；连上才清掉 pending。 */

    suspend fun applyPending(
        onReport: (ConnectReport) -> Unit = {},
    ): AppliedVia? {
        // Idle without a pending request returns null and does nothing.
        val req = pending ?: return null
        val t0 = clock()
        // Trigger user makes the locked connect stop a live session with reason switched.
        val rep = connectService(req.copy(trigger = "user"))
        onReport(rep)
        // Pending is cleared only after a successful reconnect, so a failed apply can be tried
        // again.
        if (!rep.connected) return null
        pending = null
        val dwell = clock() - t0
        emit(CoreEvent.ProfileApplied(req.profile.configVersion, AppliedVia.USER_TAP, dwell))
        return AppliedVia.USER_TAP
    }

    // True while an update waits for applyPending.
    val hasPendingUpdate: Boolean
        get() = pending != null

    /**
     * 经当前会话的本地代理验活站点 :[site] 给 "host" 或 "https://host/path";超时 timeoutMs。
     * 失败归因 dns_failed/timeout/blocked/error。
     */
    suspend fun testSite(site: String, timeoutMs: Long = 8_000): SiteCheck {
        // Idle returns an error result without any request.
        val sess = session ?: return SiteCheck(site, "error", note = "没连着")
        // A bare host becomes an https URL; anything containing :// is used as given.
        val url = if (site.contains("://")) site else "https://$site"
        return try {
            val r = net.fetch(
                com.calvovex.client.engine.net.NetRequest(
                    url = url, timeoutMs = timeoutMs, proxy = via(sess.local.proxy), attempts = 1, resetStream = true,
                ),
            )
            SiteCheck(site, "ok", httpStatus = r.status, ms = r.firstByteMs)
        } catch (c: CancellationException) {
            throw c
        } catch (f: HttpFailure) {
            // Takes the last ERROR line logged since one second before the request window began,
            // lowercased, as a hint for the failure cause.
            val msg = log.since(clock() - timeoutMs - 1000).findLast { it.level == "ERROR" }?.text.orEmpty().lowercase()
            // Checks run in order: a timeout wins even when the log shows a lookup error. Next
            // come DNS wording in the log, then SOCKS reply code 4, then "reset" in the cause
            // text.
            val res = when {
                f.timedOut -> "timeout"
                msg.contains("no such host") || msg.contains("lookup") -> "dns_failed"
                f.socksReply == 4 -> "dns_failed"
                (f.cause?.toString() ?: "").lowercase().contains("reset") -> "blocked"
                else -> "error"
            }
            SiteCheck(site, res, note = f.stage)
        } catch (e: Exception) {
            SiteCheck(site, "error", note = e.message)
        }
    }

    /*
     * 線上連接管理:連接會話、核心退出處理、隧道內測速、流量與日誌查詢、關閉。
     * 單一 Mutex 序列化會話變更。
     */

    /**
     * 隧道內測速:經出口拉一個檔,回傳吞吐(Mbps);未連或請求失敗回 null。
     */
    suspend fun speedTest(url: String, timeoutMs: Long = 15_000): Double? {
        // Returns null while idle and on any failure except cancellation, which is rethrown.
        val sess = session ?: return null
        return try {
            val r = net.fetch(
                NetRequest(url, timeoutMs, via(sess.local.proxy), omitDns = true),
            )
            // Bits divided by milliseconds after the first byte gives kilobits per second, with
            // the time floored at 1 ms. For example, 2,500,000 bytes over 2000 ms gives 10,000
            // kbps, which the next line turns into 10 Mbps.
            val kbps = r.bodyBytes * 8.0 / (r.totalMs - r.firstByteMs).coerceAtLeast(1)
            kbps / 1000
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
    }

    /** 流量統計:經 clash 取累計位元組;未連回 null。 */
    suspend fun totals(): Pair<Long, Long>? = session?.clash?.totals()

    /** 當前排查日誌(清理後,最近 [minutes] 分鐘;未連時以 lastKeep 過濾)。 */
    fun coreLog(minutes: Int = LOG_SHOW_MINUTES): Pair<List<SanitizedLine>, Boolean> =
        connLog.recent(minutes, session?.keep ?: lastKeep)

    /**
     * 核心非預期退出:清會話、以 lastKeep 清理日誌尾部、發 CoreExited 與
     * Disconnected 事件。會話已清(如 close())則不做事。
     */
    internal suspend fun onCoreExit(exit: CoreExit) = mutex.withLock {
        // The lock orders this after any connect in progress. If the session is already gone, as
        // after close or a failed connect, nothing is emitted.
        if (session == null) return@withLock
        session = null
        _status.value = CoreStatus.Idle
        // The last 20 log lines are scrubbed against lastKeep before they leave the engine.
        emit(
            CoreEvent.CoreExited(
                code = exit.exitCode,
                lastLines = log.tail(20).map { LogScrub.scrub(it, lastKeep) },
                reason = exit.reason,
            ),
        )
        // Disconnected with reason error always follows CoreExited.
        emit(CoreEvent.Disconnected("error"))
    }

    /** 給儀表盤「流量/節點/當前接續點」用的本機狀態快照。 */
    suspend fun runningCore(): RunningCore? {
        // Hop sessions report the last hop's tag. Service sessions ask the core's selector and
        // fall back to the in-use candidate.
        val sess = session ?: return null
        val inUse = sess.hops?.let { "hop-${it.hops.size}" }
            ?: (sess.clash.selected(ConfigBuilder.PROXY_TAG) ?: sess.inUse?.tag)
        return RunningCore(
            sess.subject, sess.profile?.serviceId, sess.hops?.hops, sess.local, sess.clash,
            log, outboundTags(sess.built.json), inUse,
        )
    }

    /** 產生配置中 outbounds/endpoints 的 tag 集。 */
    private fun outboundTags(config: JsonObject): Set<String> = buildSet {
        // Collects every string tag from both outbounds and endpoints; non-object items and
        // non-string tags are ignored.
        for (key in listOf("outbounds", "endpoints")) {
            (config[key] as? JsonArray)?.forEach { item ->
                (item as? JsonObject)?.get("tag")
                    ?.let { it as? JsonPrimitive }
                    ?.contentOrNull
                    ?.let { add(it) }
            }
        }
    }

    // Runs without the mutex and without suspending. It uses stopNow when given and otherwise
    // launches a non-cancellable stop in the engine scope. The session and status are cleared at
    // once with no events, so a later onCoreExit finds no session and stays quiet.
    fun close() {
        stopNow?.invoke() ?: scope.launch(NonCancellable) { runner.stop() }
        session = null
        _status.value = CoreStatus.Idle
    }

    // Never suspends, so it can be called from Recorder and other non-suspending code.
    private fun emit(e: CoreEvent) {
        _events.tryEmit(e)
    }

    // The addresses log scrubbing may keep: every entry's IPv4 and IPv6 addresses, without
    // duplicates.
    private fun keepSet(p: ConnectProfile): Set<String> =
        p.entries.flatMap { it.ipv4 + it.ipv6 }.toSet()

    /** 一次连接过程中的步骤、尝试和重拉资料记录。 */
    inner class Recorder(private val startedAt: Long) {
        // Guards the three lists, since ServiceRefresh can add attempts or refreshes from another
        // coroutine while the connect runs.
        private val lock = Any()
        private val mutableSteps = mutableListOf<StepReport>()
        private val mutableAttempts = mutableListOf<AttemptReport>()
        private val mutableRefreshes = mutableListOf<RefreshReport>()
        // Counts refreshes and goes into the report as retries.
        var retries = 0
        // Start time of each step; a restarted step overwrites its entry.
        private val began = hashMapOf<Step, Long>()

        // These getters expose the live lists; report and withRefresh read them under the lock.
        val steps: List<StepReport> get() = mutableSteps
        val attempts: List<AttemptReport> get() = mutableAttempts
        val refreshes: List<RefreshReport> get() = mutableRefreshes

        // Each step start also sets the Connecting status with the subject and step.
        fun start(step: Step, subject: String) {
            began[step] = clock()
            _status.value = CoreStatus.Connecting(subject, step)
            emit(CoreEvent.StepChanged(step, null))
        }

        fun end(step: Step, outcome: StepOutcome, code: String? = null, note: String? = null, ms: Long? = null) {
            // An explicit ms wins. Otherwise the time since the step's start is used, and it is
            // null when the step was never started.
            val elapsed = ms ?: began[step]?.let { clock() - it }
            synchronized(lock) {
                mutableSteps.add(
                    StepReport(
                        step = step.wire,
                        result = outcome.wire,
                        ms = elapsed,
                        errorCode = code,
                        note = note,
                    ),
                )
            }
            // The event carries the same elapsed time, code and note as the stored step.
            emit(CoreEvent.StepChanged(step, outcome, elapsed, code, note))
        }

        fun attempt(a: AttemptReport) {
            synchronized(lock) { mutableAttempts.add(a) }
            emit(CoreEvent.AttemptDone(a))
        }

        fun refresh(r: RefreshReport) {
            synchronized(lock) { mutableRefreshes.add(r) }
            retries++
            emit(CoreEvent.ProfileRefreshed(r))
        }

        /** 把失败说成自然语言时，把重拉资料这件事说进去。 */
        fun withRefresh(note: String): String {
            // Only the latest refresh is described. A changed refresh from version 3 to 4 appends
            // a sentence naming 3 and 4 after the note; with no refresh the note is returned
            // unchanged.
            val r = synchronized(lock) { this.refreshes.lastOrNull() } ?: return note
            val what = when (r.result) {
                "changed" -> "连接资料更新了（${r.fromVersion} → ${r.toVersion}），用新的重连"
                "not_modified" -> "重拉了连接资料，没变"
                else -> "重拉连接资料没成功"
            }
            return "$note；$what"
        }

        fun report(
            subject: String,
            trigger: String,
            result: String,
            serviceId: Long? = null,
            configVersion: Int? = null,
            profileSource: String? = null,
            uiStep: String? = null,
            failedPhase: String? = null,
            errorCode: String? = null,
            coreError: CoreErrorReport? = null,
            inUse: InUseReport? = null,
            exit: ExitReport? = null,
            latencyMs: Long? = null,
            routing: RoutingApplied? = null,
        ): ConnectReport {
            // Duration runs from the Recorder's creation to this call. The lists are copied under
            // the lock, so the report does not change afterwards.
            val elapsed = clock() - startedAt
            val stepList = synchronized(lock) { steps.toList() }
            val attemptList = synchronized(lock) { attempts.toList() }
            val refreshList = synchronized(lock) { refreshes.toList() }
            return ConnectReport(
                occurredAt = Times.iso(startedAt),
                subject = subject,
                serviceId = serviceId,
                configVersion = configVersion,
                profileSource = profileSource,
                trigger = trigger,
                result = result,
                uiStep = uiStep,
                failedPhase = failedPhase,
                errorCode = errorCode,
                coreError = coreError,
                durationMs = elapsed,
                retries = retries,
                steps = stepList,
                attempts = attemptList,
                inUse = inUse,
                exit = exit,
                refreshes = refreshList,
                latencyMs = latencyMs,
                routing = routing,
            )
        }
    }

    // info, request, profile and etag are mutable so applyProfile can update a live session in
    // place without reconnecting.
    private class Session(
        val subject: String,
        val local: LocalAccess,
        val clash: ClashClient,
        val built: BuiltConfig,
        val latencyUrl: String,
        val keep: Set<String>,
        val prober: CoreProber,
        var info: ConnectedInfo,
        var request: ServiceRequest? = null,
        /** 最新的连接资料。 */
        var profile: ConnectProfile? = null,
        var etag: String? = null,
        var inUse: Candidate? = null,
        /** 本会话的多跳请求。 */
        val hops: HopsRequest? = null,
    )

    // Timeouts and the latency URL shared by the engine.
    companion object {
        /** The system property `calvovex.dev.latencyUrl` points it elsewhere (e.g. this machine). */
        val DEFAULT_LATENCY_URL: String = System.getProperty("calvovex.dev.latencyUrl") ?: "https://www.gstatic.com/generate_204"
        internal const val REFRESH_TIMEOUT_MS = 6000L
        /**
         * Passed to every runner.start call, including the retry on fresh ports.
         */
        private const val READY_TIMEOUT_MS = 10000L
    }
}
