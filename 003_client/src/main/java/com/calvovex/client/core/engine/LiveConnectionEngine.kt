/*
 * Drives service and hop connections through a ConnectEngine and publishes progress as an
 * EngineState flow plus a bounded EngineEvent stream. connect launches run, which shows the steps,
 * probes the network, runs the core connect and then either marks the failed step through fail or
 * starts the system tunnel and the watchers. The watchers turn network changes, core drops and
 * tunnel loss into auto-reconnects or teardown. Auto-reconnect, launched profile applies,
 * pending-update taps and routing changes all run under autoMutex, and several of them finish
 * through afterReconnect. Profiles are tracked in latest, the newest per service, and in known, up
 * to four versions per service, while checks and latency tests share a four-permit semaphore.
 */
package com.calvovex.client.core.engine

import com.calvovex.client.core.api.ClientApi
import com.calvovex.client.core.api.Tagged
import com.calvovex.client.core.api.contract.ProductType
import com.calvovex.client.core.api.contract.Profile
import com.calvovex.client.core.api.contract.contractRequestJson
import com.calvovex.client.core.api.http.HttpResponse
import com.calvovex.client.core.api.http.TunnelBody
import com.calvovex.client.core.diag.PublicNetwork
import com.calvovex.client.core.model.ServiceDetail
import com.calvovex.client.core.model.ServiceProfile
import com.calvovex.client.core.model.ServiceStatus
import com.calvovex.client.core.model.appTransports
import com.calvovex.client.core.model.isDomain
import com.calvovex.client.core.model.lineNumbers
import com.calvovex.client.core.model.protocolLabel
import com.calvovex.client.core.model.sameEtag
import com.calvovex.client.core.util.Texts
import com.calvovex.client.core.util.Time
import com.calvovex.client.diagnostics.collect.Connectivity
import com.calvovex.client.diagnostics.collect.CrashCapture
import com.calvovex.client.diagnostics.model.SiteResult
import com.calvovex.client.diagnostics.model.SiteTest
import com.calvovex.client.engine.AttemptReport
import com.calvovex.client.engine.CheckOptions
import com.calvovex.client.engine.ConnectEngine
import com.calvovex.client.engine.ConnectReport
import com.calvovex.client.engine.ConnectedInfo
import com.calvovex.client.engine.CoreChecker
import com.calvovex.client.engine.CoreEvent
import com.calvovex.client.engine.HopResult
import com.calvovex.client.engine.HopsCheck
import com.calvovex.client.engine.NetContext
import com.calvovex.client.engine.ProfileSource
import com.calvovex.client.engine.RunningCore
import com.calvovex.client.engine.ServiceCheck
import com.calvovex.client.engine.config.HopSpec
import com.calvovex.client.engine.config.PlatformOptions
import com.calvovex.client.engine.config.RoutingApplied
import com.calvovex.client.engine.net.CoreNet
import com.calvovex.client.engine.net.HttpFailure
import com.calvovex.client.engine.net.IoGuard
import com.calvovex.client.engine.net.NetRequest
import com.calvovex.client.engine.net.ProxyEndpoint
import com.calvovex.client.engine.profile.ConnectProfile
import com.calvovex.client.engine.select.AppliedVia
import com.calvovex.client.platform.AppLifecycle
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.sep_dot
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import kotlin.time.Instant

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * The live [ConnectionEngine], running connections through [ConnectEngine].
 */
class LiveConnectionEngine(deps: LiveEngineDeps) : ConnectionEngine {

    private val scope: CoroutineScope = deps.scope
    internal val api: ClientApi = deps.api
    internal val network: Connectivity = deps.network
    private val probe: NetworkProbe = deps.probe
    /**
     * Called by netContext on every connect, check and dial; any failure there leaves the public
     * IP, country and ASN null.
     */
    private val publicNet: suspend () -> PublicNetwork = deps.publicNet
    /**
     * Read again on each exit lookup and each hop check; a blank value makes lookupExit do
     * nothing.
     */
    internal val exitIpUrl: () -> String = deps.exitIpUrl
    internal val profileFetched: suspend (String, Tagged<Profile>) -> ServiceProfile? = deps.profileFetched
    private val lifecycle: AppLifecycle = deps.lifecycle

    /**
     * When there is no system tunnel, startTun reports success and stopTun does nothing, so
     * connections run on the core alone.
     */
    private val tunnel: SystemTunnel? = deps.core.systemTunnel

    init {
        // These are assignments to shared hooks on IoGuard, so each new engine replaces the hooks
        // set by the one before it.
        IoGuard.isMainThread = deps.core.isMainThread
        val warn = deps.core.warn
        IoGuard.onViolation = { what -> onBlockingCall(warn, what) }
    }

    private val platform :PlatformOptions= deps.core.platform

    private val coreNet: CoreNet = deps.core.net

    /**
     * The core's events are collected, and its late-profile and network callbacks installed, in
     * the second init block below.
     */
    internal val core: ConnectEngine = ConnectEngine(
        deps.core.runner,
        coreNet,
        platform,
        deps.successStore,
        coreLog = deps.core.coreLog,
        stopNow = deps.core.stopNow,
    )
    private val checker: CoreChecker = deps.core.checker
    private val tunnelSender: TunnelSender? = deps.core.tunnelSender
    /**
     * When present, directSite returns this function's result in place of its own HTTPS HEAD
     * probe.
     */
    private val directSiteOf: (suspend (String) -> SiteResult)? = deps.core.directSite
    /** The rule set, loaded once on the IO dispatcher. */
    private val rulesReady: Deferred<Boolean> = scope.async(Dispatchers.IO) { rulesReady(deps) }
    /** Bounds the concurrent connectivity checks. */
    private val checkSlots = Semaphore(permits = 4)

    /**
     * Moves from Idle to Connecting in runShow, then to Connected or Failed; cancel, disconnect
     * and systemKilled put it back to Idle.
     */
    internal val _state = MutableStateFlow<EngineState>(EngineState.Idle)
    override val state: StateFlow<EngineState> = _state.asStateFlow()
    internal val _stats = MutableStateFlow<TrafficStats?>(null)
    override val stats: StateFlow<TrafficStats?> = _stats.asStateFlow()
    /**
     * Emitting always uses tryEmit: with 64 extra slots and DROP_OLDEST it never suspends, so a
     * slow collector loses the oldest events rather than blocking the engine.
     */
    internal val _events = MutableSharedFlow<EngineEvent>(
        extraBufferCapacity = 64,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    override val events: SharedFlow<EngineEvent> = _events.asSharedFlow()
    /**
     * Takes the first element of the core log pair and formats each line as full-seconds time,
     * kind and message.
     */
    override val coreLog: CoreLog = object : CoreLog {
        override fun recent(minutes: Int): List<String> =
            core.coreLog(minutes).first.map { "${Time.fullSeconds(it.at)} ${it.kind} ${it.message}" }
    }

    /** Resolved profiles by serviceId, then version (the newest four kept). */
    private val known = LinkedHashMap<String, MutableMap<Int, ServiceProfile>>()
    /**
     * Guards only known; lateProfile, usedProfile and remember all touch known under this lock.
     */
    private val knownLock = Any()

    /** Records [p] under its service id and version. */
    internal fun remember(p: ServiceProfile) = synchronized(knownLock) {
        // Re-adding a version overwrites its slot without growing the map; adding version 8 to
        // versions 3, 5, 6 and 7 makes five entries, and the loop then removes 3.
        val m = known.getOrPut(p.serviceId) { LinkedHashMap() }
        m[p.version] = p
        // Keep only the four newest versions.
        while (m.size > 4) m.remove(m.keys.min())
    }

    /** Resolves the remembered profile of [version], else [fallback]. */
    internal fun usedProfile(version: Int?, fallback: ServiceProfile?): ServiceProfile? {
        // The service id comes from the fallback, so without one there is nothing to look up, even
        // when a version is given.
        if (fallback == null) return null
        val id = fallback.serviceId
        // No version reported — fall back to what this answer carried.
        if (version == null) return fallback
        // An unknown service or an evicted version both resolve to the fallback.
        return synchronized(knownLock) { known[id]?.get(version) } ?: fallback
    }

    /** [s] re-pinned to the profile [version] came from, with that profile's
     * lines and entry IP count. */
    private fun sessionFor(s: Session, version: Int?): Session {
        // Hop targets carry no profile, so their session is returned unchanged.
        val base = s.request.profile ?: return s
        val used = usedProfile(version, base) ?: return s
        // Returning the same object when nothing changed lets callers detect a replacement by
        // comparing sessions.
        if (used === base) return s
        return Session(
            s.request.copy(profile = used),
            linesOf(used),
            used.entries.sumOf { it.ipv4.size + it.ipv6.size },
        )
    }

    /** Line numbers of a profile, indexed by transport id. */
    internal class Lines(
        private val byId: Map<String, Int>,
        val numbers: List<Int>,
    ) {
        /**
         * Counts distinct line numbers, which can be fewer than the profile's transports when
         * several transports share a line.
         */
        val count: Int get() = numbers.size

        /**
         * Gives null for an id not in the map; for a profile without a dto the map is empty, so
         * every lookup is null.
         */
        fun index(transportId: String): Int? = byId[transportId]
    }

    /**
     * An immutable snapshot of the live request; updates replace the whole session rather than
     * mutating it.
     */
    private class Session(
        val request: ConnectRequest,
        val lines: Lines?,
        val entryIpCount: Int,
    )

    /**
     * Volatile because it is read outside autoMutex, for example in applyProfile before its launch
     * and in sessionFor callers.
     */
    @Volatile private var session: Session? = null
    private var job: Job? = null
    private var watchJob: Job? = null
    /**
     * Serializes autoReconnect, the launched part of applyProfile, applyPendingUpdate and
     * setRouting, so at most one of them talks to the core at a time.
     */
    private val autoMutex = Mutex()
    /** Latest connect report. */
    @Volatile internal var lastReport: ConnectReport? = null
    /** Newest fetched profile per service. */
    internal val latest: MutableMap<String, ServiceProfile> = LinkedHashMap()

    /** Keeps [lastReport]. */
    private val reports = ReportCollector(this)

    /**
     * Placed after the flows, maps and core it touches, so they are initialized before the
     * collector starts and the callbacks can fire.
     */
    init {
        scope.launch {
            // Runs for the life of the scope; each core event goes through onCoreEvent in arrival
            // order.
            core.events.collect { onCoreEvent(it) }
        }
        // Launches lateProfileTask in the engine scope, so the core's callback returns without
        // waiting for it.
        core.onLateProfile = { cp: ConnectProfile, etag: String? ->
            scope.launch { lateProfileTask(cp, etag) }
        }
        // Reads the current value on each call, so the core always sees the latest usability.
        core.networkUsable = { network.usable.value }
    }

    internal val profileSource: ProfileSource = EngineProfileSource(this)

    // 等待连接就绪（最多 15 秒），再应用版本与 ETag 都匹配的 profile，否则退回该 service 的最新 profile。
    internal suspend fun lateProfile(serviceId: String, version: Int, etag: String?) {
        // A timeout does not abort; the profile is still applied, and the result of the wait is
        // ignored.
        withTimeoutOrNull(15_000L) { _state.first { it is EngineState.Connected } }
        // A stored version is only used when its ETag matches; otherwise the service's newest
        // profile is used, and with neither the call ends.
        val profile = synchronized(knownLock) { known[serviceId]?.get(version) }
            ?.takeIf { sameEtag(it.etag, etag) }
            ?: latest[serviceId]
            ?: return
        // Passing true means the profile is dropped only when the recorded one supersedes it, not
        // merely when it fails to supersede the recorded one.
        applyProfile(profile, true)
    }

    /**
     * Only the previous run is cancelled here; the tunnel and the core connection stay up until
     * run brings up the next one or fails.
     */
    override fun connect(request: ConnectRequest) {
        job?.cancel()
        stopWatch()
        val previous = _state.value
        if (previous is EngineState.Connected) _events.tryEmit(EngineEvent.Disconnected(previous.target, "switched"))
        job = scope.launch { this@LiveConnectionEngine.run(request) }
    }

    /**
     * Unlike disconnect, this leaves the core's own connection alone and drops only the job,
     * watchers, tunnel and session.
     */
    override fun cancel() {
        job?.cancel()
        stopWatch(); stopTun()
        val previous = _state.value
        _state.value = EngineState.Idle
        session = null
        if (previous is EngineState.Connected) _events.tryEmit(EngineEvent.Disconnected(previous.target, "user"))
    }
    override fun disconnect() {
        job?.cancel(); stopWatch(); stopTun()
        val previous = _state.value
        _state.value = EngineState.Idle; session = null
        if (previous is EngineState.Connected) _events.tryEmit(EngineEvent.Disconnected(previous.target, "user"))
        // Launched so the caller does not wait for the core to tear down; state and the event are
        // already updated.
        scope.launch { core.disconnect("user") }
    }

    /**
     * Each connect runs this once in its own job; every exit path either sets Connected and starts
     * watching, or ends in fail.
     */
    private suspend fun run(req: ConnectRequest) {
        // The first connect waits until the rule set has been loaded on the IO dispatcher.
        rulesReady.await()
        val target = req.target
        val isService = target is ConnectTarget.Service

        val service = target as? ConnectTarget.Service
        // The request's profile wins unless the latest known one supersedes it.
        val profile: ServiceProfile? = service?.let {
            // For example, a request carrying version 5 uses version 6 from latest when 6
            // supersedes it, but keeps its own 5 when latest only holds 4.
            val known = latest[it.serviceId]
            val given = req.profile
            if (given != null && (known == null || !known.supersedes(given))) given else known
        }
        // Recording it lets sessionFor and fail later resolve the report's configVersion back to
        // this profile.
        profile?.let { remember(it) }
        val lines = profile?.let { linesOf(it) }
        val transportCount = profile?.transports?.size ?: 0
        val hops = req.resolved?.hops.orEmpty()

        // Only the first step starts running: a service gets four fixed steps, and a hop target
        // gets one step per hop plus an exit lookup.
        val steps: MutableList<Step> = if (isService) mutableListOf(
            Step(StepKind.ServiceStatus, StepStatus.Run),
            Step(StepKind.PickEntry, transportCount = transportCount),
            Step(StepKind.Handshake, transportCount = transportCount),
            Step(StepKind.VerifyExit, expectedExit = profile?.expectedExitIp),
        ) else (hops.mapIndexed { i, h ->
            Step(StepKind.Hop, if (i == 0) StepStatus.Run else StepStatus.Wait,
                hopIndex = i + 1, hopName = h.name, hopProtocol = h.protocol)
        } + Step(StepKind.ExitLookup)).toMutableList()
        // A copy taken before any step changes, so a blocked result can rebuild the steps from
        // scratch.
        val steps0 = steps.toList()

        // A shared box lets runReport move the current step while this method keeps reading it
        // afterwards for failures.
        val index = Ref.IntRef()
        runShow(target, steps, index.element)

        // A failed probe leaves net null; netContext then falls back to the connectivity monitor
        // for the online flag.
        val net = try {
            probe.summary()
        } catch (t: Throwable) {
            null
        }
        val ctx = netContext(net)
        // Total number of IPv4 and IPv6 addresses across all entries of the chosen profile.
        val entryIpCount = profile?.entries?.sumOf { it.ipv4.size + it.ipv6.size } ?: 0
        // Set before the core connect, so fail and sessionFor start from the resolved profile
        // rather than the one in the request.
        val sess = Session(request = if (profile != null) req.copy(profile = profile) else req, lines = lines, entryIpCount = entryIpCount)
        session = sess

        // A service target fails on its first step when the service is blocked or
        // its profile is missing or unusable.
        if (isService) {
            val block = req.service?.blockedCause()
            val connectProfile = profile?.let { toCore(it) }
            // A blocked service reports its own cause; a missing detail, profile or convertible
            // profile reports ServicePaused.
            if (profile == null || req.service == null || connectProfile == null || block != null) {
                val cause = block ?: FailCause.ServicePaused
                steps[0] = steps[0].copy(status = StepStatus.Fail, failCause = cause)
                fail(target, steps, 0, cause, "NM-2001", net, sess.request, null)
                return
            }
        }

        val attempts = mutableListOf<AttemptReport>()
        val report = try {
            // Runs the core connect, moving the shown step as the core reports progress.
            runReport(isService, profile, req, ctx, target, hops, steps, attempts, index,
                Ref.ObjectRef<Lines?>().apply { element = lines }, Ref.LongRef())
        } catch (t: CancellationException) {
            // Rethrowing lets connect and cancel stop this run without it being reported as a
            // failure.
            throw t
        } catch (t: Exception) {
            // Any other exception tears down the core and fails at whichever step the core had
            // reached.
            core.disconnect("error")
            fail(target, steps, index.element, FailCause.CoreFailed, "NM-2402", net, sess.request, null)
            return
        }
        lastReport = report

        // Before a failed service connect is reported, the cached service decision is
        // checked again; a block found there is reported in its place.
        if (!report.connected && isService) {
            // Only a Blocked answer replaces the failure; any other answer falls through to the
            // normal failure path below.
            when (val fresh = afterCachedFailure(req.recheck, RECHECK_WAIT_MS)) {
                is CachedFailure.Blocked -> {
                    val blocked = websiteBlockedReport(report, fresh.detail.dto?.statusLabel)
                    lastReport = blocked
                    // Built from the untouched copy, so progress markers from the failed attempt
                    // do not appear beside the block.
                    val steps2 = blockedSteps(steps0, fresh.cause)
                    val f = sess.request.copy(service = fresh.detail)
                    fail(target, steps2, 0, fresh.cause, "NM-2001", net, f, null, blocked)
                    return
                }
                else -> {}
            }
        }

        if (!report.connected) {
            val cause = causeOf(report.errorCode, isService, req.service)
            // For a hop target the index comes from the report and may exceed the list; a note
            // naming hop 7 on a three-hop chain gives 6, which is clamped to 3, the exit lookup.
            val i = failedIndex(report, isService, steps.size).coerceIn(0, steps.lastIndex)
            // Earlier steps already marked Fail keep that status; the others become Done, so with
            // index 2 steps 0 and 1 end Done and step 2 Fail.
            for (k in 0 until i) if (steps[k].status != StepStatus.Fail)
                steps[k] = steps[k].copy(status = StepStatus.Done)
            steps[i] = steps[i].copy(status = StepStatus.Fail, failCause = cause)
            fail(target, steps, i, cause, report.errorCode ?: "NM-2402", net, sess.request, report)
            return
        }

        // Connected: bring up the tunnel.
        val info = core.connected
        // A report that says connected but leaves no connection info is treated as a core failure.
        if (info == null) {
            fail(target, steps, index.element, FailCause.CoreFailed, "NM-2402", net, sess.request, report)
            return
        }
        // A tunnel that fails to start takes the core connection down with it, so nothing stays
        // half connected.
        val startErr = startTun(info)
        if (startErr != null) {
            core.disconnect("error")
            fail(target, steps, index.element, FailCause.CoreFailed, "NM-2402", net, sess.request, report)
            return
        }

        // Pins the session to the profile version the core actually used, when that version is
        // still remembered.
        val finalSess = sessionFor(sess, report.configVersion).also { if (it != sess) session = it }
        // The Connected state is set before the watchers start, because autoReconnect and
        // systemKilled act only while Connected.
        _state.value = connectedState(finalSess, info, info.since)
        _events.tryEmit(EngineEvent.AttemptFinished(recordOf(report, target, finalSess.lines, hops)))
        startWatch(target)
        // Service targets already verify the exit during connect; only imported hop targets look
        // it up afterwards, and only when the platform allows it.
        if (!isService && platform.lookupImportedExit) lookupExit(target, info.proxy)
    }

    /**
     * Looks up the exit IP and place in the background and fills them into the Connected state.
     * Failures are ignored. Skipped if the state is no longer Connected to the same target.
     */
    private fun lookupExit(target: ConnectTarget, proxy: ProxyEndpoint?) {
        // A blank address skips the lookup.
        val url = exitIpUrl().takeIf { it.isNotBlank() } ?: return
        // Not tied to watchJob, so stopWatch does not cancel it; the target check at the end keeps
        // it from touching a different connection.
        scope.launch {
            val res = try {
                // The proxy is used only when the core exposes a local proxy; the response is
                // capped at 64 KiB and eight seconds.
                coreNet.fetch(NetRequest(url = url, timeoutMs = 8_000, proxy = if (coreNet.localProxy) proxy else null, maxBytes = 65_536))
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                return@launch
            }
            // Accepts either a flat JSON object or one wrapped in "data"; anything that is not an
            // object ends the lookup.
            val data = (runCatching { Json.parseToJsonElement(res.text()) }.getOrNull() as? JsonObject)
                ?.let { it["data"] as? JsonObject ?: it }
                ?: return@launch
            // Missing, non-primitive or blank fields all read as null.
            fun s(k: String) = (data[k] as? JsonPrimitive)?.contentOrNull?.trim()?.takeIf { it.isNotEmpty() }
            val ip = s("ip")
            // Equal country and city collapse to one, so "Tokyo" and "Tokyo" show once; with
            // neither present the place is null.
            val place = listOf(s("country"), s("city")).filterNotNull().distinct().joinToString(Texts.getString(Res.string.sep_dot)).ifEmpty { null }
            // Only update the same live connection.
            val cur = _state.value
            if (cur !is EngineState.Connected || cur.target != target) return@launch
            // An exit IP the connection already has is kept; the lookup only fills a blank one.
            _state.value = cur.copy(exitIp = cur.exitIp.ifBlank { ip ?: "" }, exitLocation = place)
        }
    }

    /**
     * The single failure exit: it tears down watchers and tunnel, builds FailInfo, publishes
     * Failed and emits the events, so callers only mark the failed step.
     */
    private suspend fun fail(
        target: ConnectTarget, steps: List<Step>, current: Int, cause: FailCause, code: String, net: NetSummary?,
        req: ConnectRequest, r: ConnectReport?, finalReport: ConnectReport? = r,
    ) {
        stopWatch(); stopTun()
        session = null
        // Node labels come from the profile's entries; without a profile, from the first resolved hop.
        val prof: ServiceProfile? = req.profile
        // Every cause other than NoNetwork counts the network as fine.
        val networkOk = cause != FailCause.NoNetwork
        val netKind = net?.type ?: ""
        val isp = net?.isp
        val region = net?.region
        // A hop that belongs to a service is shown by its name; any other hop is shown by its
        // server.
        val nodeLabels: List<String> = prof?.entries
            ?.map { it.label }?.filter { it.isNotEmpty() }?.distinct()
            ?: req.resolved?.hops?.firstOrNull()?.let { listOf(if (it.serviceId != null) it.name else it.server) }
            ?: emptyList()
        val lineCount = prof?.transports?.size ?: 0
        // True when no report is given; otherwise true only if attempts were made over both tcp
        // and udp.
        val tcpAndUdpBoth = r?.attempts?.let { it.any { a -> a.network == "tcp" } && it.any { a -> a.network == "udp" } } ?: true
        val serviceStatus = req.service?.summary?.status
        val info = FailInfo(
            cause, code, networkOk, netKind, isp, region, nodeLabels, lineCount, tcpAndUdpBoth, serviceStatus,
        )
        // The Failed state is published before the events, so a collector reacting to the Failed
        // event already sees it in state.
        _state.value = EngineState.Failed(target, steps.toList(), current, info, Time.nowMs())
        // Reports the final attempt record, if any.
        if (finalReport != null) {
            // Resolves the report's config version, so the record's line numbers match the profile
            // the core actually used.
            val fProfile = usedProfile(finalReport.configVersion, prof)
            val lines: Lines? = fProfile?.let { linesOf(it) }
            val hopList = req.resolved?.hops ?: emptyList()
            _events.tryEmit(
                EngineEvent.AttemptFinished(
                    recordOf(finalReport, target, lines, hopList)
                )
            )
        }
        _events.tryEmit(EngineEvent.Failed(target, info))
    }

    /** Имя точки входа для сервиса: этикетка профиля по адресу. */
    internal fun entryText(profile: ServiceProfile?, address: String?): String? =
        profile?.entryLabel(address)

    /** Поднять системный туннель под [info]; вернуть результат старта, текст ошибки или null без туннеля. */
    private suspend fun startTun(info: ConnectedInfo): String? {
        // No system tunnel means nothing to start, which counts as success.
        val t = tunnel ?: return null
        return try {
            t.start(info.proxy)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A message-less exception falls back to its toString, so a failure is never reported
            // as null.
            e.message ?: e.toString()
        }
    }

    /** Состояние «подключено» из сеанса и данных ядра; [keep] переносит уведомления об обновлении. */
    private fun connectedState(
        s: Session,
        info: ConnectedInfo,
        since: Long,
        keep: EngineState.Connected? = null,
    ): EngineState.Connected {
        val req = s.request
        val hops = req.resolved?.hops.orEmpty()
        val isService = req.target is ConnectTarget.Service
        val lines = s.lines
        // The transport's line number, looked up by transport id; null when the profile has no
        // line map.
        val tIndex = info.inUse?.let { lines?.index(it.transportId) }
        // For a non-service target without imported-exit lookup, the exit IP stays empty,
        // exitVerified is false and exitNotChecked is true.
        val exitNotChecked = !isService && !platform.lookupImportedExit
        // A service shows a line or protocol chosen by lineOrProtocol; a hop target has no line
        // and shows its first hop's protocol.
        val (lineIdx, protoLabel) = if (isService) {
            lineOrProtocol(
                req.profile?.dto?.productType == ProductType.Optimized,
                lines?.count ?: 0,
                tIndex,
                info.inUse?.let { protocolLabel(it.transport.outbound) },
            )
        } else {
            null to hops.firstOrNull()?.protocol
        }
        // For a service the profile's label wins, then the entry host only when the entry is
        // public and the host is a domain, then the entry name.
        val entryLabel = when {
            isService -> entryText(req.profile, info.inUse?.address)
                ?: info.inUse?.entry?.let { e -> e.host?.takeIf { e.public && isDomain(it) } ?: e.name }
                ?: ""

            else -> hops.firstOrNull()?.let { h -> if (h.serviceId != null) h.name else h.server } ?: ""
        }
        // Без проверки выхода IP выхода не показывается.
        val shownExitIp = if (exitNotChecked) {
            ""
        } else {
            // The exit the core saw wins; otherwise the expected exit of the profile, or of the
            // last hop, is shown.
            info.exitIp
                ?: if (isService) req.profile?.expectedExitIp ?: "" else hops.lastOrNull()?.expectedExitIp ?: ""
        }
        // The exit is never marked verified when it was not checked, whatever the core reports.
        return EngineState.Connected(
            target = req.target,
            since = since,
            entry = entryLabel,
            transport = lineIdx,
            protocol = protoLabel,
            exitIp = shownExitIp,
            exitVerified = info.exitVerified && !exitNotChecked,
            exitNotChecked = exitNotChecked,
            latencyMs = info.latencyMs?.toInt() ?: 0,
            hopLatencies = if (hops.size > 1) info.hopLatencies.map { it?.toInt() ?: 0 } else emptyList(),
            profileVersion = info.configVersion,
            profileEtag = req.profile?.etag,
            routing = info.mode.toApp(),
            routingNote = info.routing?.let(::noteOf),
            update = keep?.update,
            pending = keep?.pending,
        )
    }

    /**
     * A fallback to GLOBAL from another requested mode takes precedence over any skipped-rule
     * count; with neither, there is no note.
     */
    private fun noteOf(r: RoutingApplied): RoutingNote? {
        val skipped = r.rulesSkipped ?: 0
        return when {
            r.mode == com.calvovex.client.importer.routing.RoutingMode.GLOBAL &&
            r.requested != com.calvovex.client.importer.routing.RoutingMode.GLOBAL ->
                RoutingNote(fellBackFrom = r.requested.toApp())
            skipped > 0 -> RoutingNote(skipped)
            else -> null
        }
    }

    // ---- API поверх туннеля ------------------------------------------------------

    /**
     * HTTP-запрос через наш туннель. null — нет отправителя, нет живого соединения,
     * цель не даёт via или подключение не к сервису.
     */
    suspend fun tunnelSend(
        method: String,
        url: String,
        headers: List<Pair<String, String>>,
        body: TunnelBody?,
    ): HttpResponse? {
        // Every precondition yields null rather than an error: no sender, no live connection, no
        // via for the target, no core connection, or a non-service subject.
        val t = tunnelSender ?: return null
        val live = _state.value as? EngineState.Connected ?: return null
        val via = apiTunnelVia(live.target) ?: return null
        val conn = core.connected ?: return null
        if (conn.subject != "service") return null
        // Заголовок X-NM-Via всегда ставится заново.
        val sent = headers.filterNot { it.first.equals("X-NM-Via", ignoreCase = true) } + ("X-NM-Via" to via)
        // A body over 64 KiB gets a 60-second timeout; a smaller or missing body gets 20 seconds.
        return t.send(method, url, sent, body, conn.proxy,
            if ((body?.length ?: 0L) > 64L * 1024) 60_000 else 20_000)
    }

    /** Прокси нашего туннеля, если подключение к сервису. */
    override fun ourTunnelProxy(): ProxyEndpoint? {
        // Gated the same way as tunnelSend, but it does not need a tunnel sender.
        val live = _state.value as? EngineState.Connected ?: return null
        apiTunnelVia(live.target) ?: return null
        val conn = core.connected ?: return null
        return conn.proxy.takeIf { conn.subject == "service" }
    }

    private fun stopTun() {
        val t = tunnel ?: return
        // Stop failures are swallowed, so teardown paths always continue.
        runCatching { t.stop() }
    }

    private fun startWatch(target: ConnectTarget) {
        stopWatch()
        // The three watchers are children of one job, so a single cancel in stopWatch stops all of
        // them.
        watchJob = scope.launch {
            launch { watchState() }
            launch { watchTraffic() }
            // The tunnel-loss watcher runs only when a system tunnel exists.
            tunnel?.let { launch { watchTunnel(it, this@LiveConnectionEngine, target) } }
        }
    }

    private fun stopWatch() {
        watchJob?.cancel()
        watchJob = null
        // Stats are cleared together with the watchers, so no traffic figures outlive a
        // connection.
        _stats.value = null
    }

    /** A network change while connected dials again on the new network. */
    private suspend fun watchState() {
        // The collector awaits each autoReconnect, so network changes are handled one after
        // another.
        network.changes.collect { autoReconnect(triggerOf(ConnectWhy.NetworkChange), "network_change") }
    }

    /** A tunnel the OS took down ends the connection (system_killed). */
    private suspend fun watchTunnel(t: SystemTunnel, engine: LiveConnectionEngine, target: ConnectTarget) =
        t.lost.collect { engine.systemKilled(target) }

    /**
     * Core events outside a connect run: the last report; a drop while connected (the core sends
     * one after its process exits, too) → [autoReconnect]; a routing change → its note.
     */
    private suspend fun onCoreEvent(ev: CoreEvent) {
        // Every event reaches the report collector first, including ones the when below ignores.
        reports.emit(ev)
        when (ev) {
            is CoreEvent.Disconnected -> if (_state.value is EngineState.Connected)
                // Launched so the collector keeps receiving events while autoReconnect waits on
                // autoMutex.
                scope.launch { autoReconnect(triggerOf(ConnectWhy.Dropped), ev.reason) }
            // Only an unplanned exit comes here (the user's stop clears the core's session first).
            is CoreEvent.CoreExited -> CrashCapture.recordCoreExit("exit ${ev.code} (${ev.reason})", ev.lastLines.joinToString("\n"))
            is CoreEvent.RoutingChanged -> (_state.value as? EngineState.Connected)?.let {
                // Only the note changes; the connection stays as it is.
                _state.value = it.copy(routingNote = noteOf(ev.routing))
            }
            else -> Unit
        }
    }

    /**
     * The OS killed the tunnel. Only acts while connected: stops watching,
     * drops the session, moves to Idle, emits the system_killed disconnect and
     * tears down the core's connection without stopping the system tunnel.
     */
    private fun systemKilled(target: ConnectTarget) {
        // Does nothing once the connection has already ended, for example after a user disconnect.
        if (_state.value !is EngineState.Connected) return
        stopWatch()
        session = null
        _state.value = EngineState.Idle
        _events.tryEmit(
            EngineEvent.Disconnected(target, "system_killed"),
        )
        // The core teardown is launched so this callback returns at once.
        scope.launch { core.disconnect("system_killed") }
    }

    /**
     * Auto-reconnect on a tunnel drop not caused by the user. Runs under
     * [autoMutex], so simultaneous drops reconnect one after another. Only acts
     * while connected with a session; a successful report is handed to
     * afterReconnect, while a failed reconnect leaves the state unchanged.
     */
    private suspend fun autoReconnect(trigger: String, reason: String) {
        autoMutex.withLock {
            // Both the Connected state and the session are read under the lock, so a reconnect
            // that finished just before makes this one act on the new state.
            val before = _state.value as? EngineState.Connected ?: return
            val s = session ?: return
            // A null report, including one swallowed from an exception, changes nothing; a report
            // that did not connect still goes to afterReconnect, which ends in fail.
            val report = runCatching {
                // The core drops its session when its process exits; then our request is dialled again.
                core.reconnect(trigger) ?: s.request.let { q ->
                    dial(q.target is ConnectTarget.Service, q.profile, q,
                        netContext(runCatching { probe.summary() }.getOrNull()), q.target, q.resolved?.hops.orEmpty(), trigger)
                }
            }.getOrNull()
            if (report != null) afterReconnect(s, before, report, reason, trigger)
        }
    }

    /**
     * 自愈重连收尾：复用会话链路，刷新 info，发 Reconnected；连不回写真实环节。
     */
    private suspend fun afterReconnect(
        s: Session, prev: EngineState.Connected, r: ConnectReport,
        why: String, trigger: String,
    ) {
        val info = core.connected
        // Stays null when no tunnel restart was needed, so only a failed restart blocks the
        // connected path.
        var tunErr: String? = null
        // 隧道未运行或端口与新业务端口不一致 → 重新启动系统隧道。
        if (r.connected && info != null && tunnel != null) {
            val newPort = info.proxy.port
            val live = tunnel.runningPort
            // For example, a core that came back on port 1081 while the tunnel still runs on 1080
            // gets its tunnel restarted.
            if (live == null || newPort != live) {
                tunErr = startTun(info)
            }
        }
        // A tunnel that cannot restart brings the core down, and the failure branch below runs
        // even when the report itself connected.
        if (tunErr != null) core.disconnect("error")
        if (r.connected && info != null && tunErr == null) {
            // 按报告的配置版本刷新会话；当前会话仍是 s 时一并替换。
            val cur = _state.value as? EngineState.Connected ?: prev
            val s2 = sessionFor(s, r.configVersion)
            // Replaced only if no other path changed the session meanwhile, so a newer session is
            // never overwritten.
            if (s2 !== s && session === s) session = s2
            // Keeps the original since, so the shown connected time continues across the
            // reconnect, and carries the current notices.
            _state.value = connectedState(s2, info, prev.since, keep = cur)
            _events.tryEmit(EngineEvent.Reconnected(prev.target, why))
            _events.tryEmit(EngineEvent.AttemptFinished(
                recordOf(r, prev.target, s2.lines, s.request.resolved?.hops ?: emptyList(), trigger)))
        } else {
            // 连不回：标出失败环节，走 fail() 的统一出口。
            val isSvc = prev.target is ConnectTarget.Service
            // The service status passed earlier, so that step starts Done; the others are placed
            // by the report below.
            val steps = if (isSvc) mutableListOf(
                Step(StepKind.ServiceStatus, StepStatus.Done),
                Step(StepKind.PickEntry), Step(StepKind.Handshake), Step(StepKind.VerifyExit),
            ) else {
                val hopSteps = (s.request.resolved?.hops ?: emptyList()).mapIndexed { i, h ->
                    Step(StepKind.Hop, hopIndex = i + 1, hopName = h.name, hopProtocol = h.protocol)
                }
                (hopSteps + Step(StepKind.ExitLookup)).toMutableList()
            }
            val cause = causeOf(r.errorCode, isSvc, s.request.service)
            val idx = failedIndex(r, isSvc, steps.size).coerceIn(0, steps.lastIndex)
            // Unlike run, every step before the failed one becomes Done, because these lists are
            // freshly built.
            for (i in 0 until idx) steps[i] = steps[i].copy(status = StepStatus.Done)
            steps[idx] = steps[idx].copy(status = StepStatus.Fail, failCause = cause)
            // Emitted before fail, so listeners see the drop and then the failure.
            _events.tryEmit(EngineEvent.Disconnected(prev.target, why))
            fail(prev.target, steps, idx, cause, r.errorCode ?: "NM-2402",
                runCatching { probe.summary() }.getOrNull(), s.request, r)
        }
    }

    override fun applyProfile(profile: ServiceProfile) = applyProfile(profile, fetchedHere = false)

    // Records the profile and, when it supersedes the one used by the live connection,
    // applies it under the auto-reconnect lock.
    private fun applyProfile(profile: ServiceProfile, fetchedHere: Boolean) {
        val older = latest[profile.serviceId]
        // When neither profile supersedes the other, one fetched here is still recorded, while one
        // given from outside is dropped.
        val stale = if (fetchedHere) older != null && older.supersedes(profile)
                                else older != null && !profile.supersedes(older)
        if (stale) return
        // latest only moves forward; the profile is still remembered by version even when latest
        // is not replaced.
        if (older == null || profile.supersedes(older)) latest[profile.serviceId] = profile
        remember(profile)

        // Recording ends here unless the live connection is to this same service.
        val cur = _state.value as? EngineState.Connected ?: return
        if (cur.target != ConnectTarget.Service(profile.serviceId)) return
        val s = session
        // Compares against the session's profile when there is one, else against the version and
        // ETag shown in the state.
        if (s?.request?.profile != null) {
            if (!profile.supersedes(s.request.profile)) return
        } else if (!profile.supersedes(cur.profileVersion, cur.profileEtag)) {
            return
        }
        val fromVer = s?.request?.profile?.version ?: cur.profileVersion
        // The same version with a new ETag keeps the existing update notice instead of announcing
        // a new one.
        val sameVersion = fromVer == profile.version
        val cp = toCore(profile) ?: return
        val change = profile.lastChange ?: ""
        // In power saving, the change is applied now only in the foreground; otherwise it may
        // become a pending update.
        val useNow = if (powerSaving()) inForeground() else true

        scope.launch {
            autoMutex.withLock {
                val current = session?.request?.profile
                // Checked again under the lock, because an apply queued earlier may already have
                // installed a newer profile.
                if (current != null && !profile.supersedes(current)) return@withLock
                val t0 = Time.nowMs()
                var producedReport: ConnectReport? = null
                val via = runCatching {
                    // The callback captures the report of any reconnect the core made while
                    // applying.
                    core.applyProfile(cp, profile.etag, useNow) { r -> producedReport = r }
                }.getOrNull()
                val took = Time.nowMs() - t0
                // The connection may have ended while the apply ran; then nothing more is done.
                val before = _state.value as? EngineState.Connected ?: return@withLock
                val existing = session ?: return@withLock
                val newRequest = existing.request.copy(profile = profile)
                val newLines = linesOf(profile)
                val newSession = Session(newRequest, newLines, profile.entries.sumOf { it.ipv4.size + it.ipv6.size })
                when (via) {
                    AppliedVia.NO_RECONNECT, AppliedVia.AUTO_RECONNECT -> {
                        session = newSession
                        val connectedInfo = core.connected
                        // Rebuilt from the core's connection info when there is one, else the
                        // previous state is reused with only the profile fields updated.
                        val after = if (connectedInfo != null) connectedState(newSession, connectedInfo, before.since, before) else before
                        _state.value = after.copy(
                            profileVersion = profile.version,
                            profileEtag = profile.etag,
                            update = if (sameVersion) before.update else UpdateNotice(change, profile.updatedAt, took),
                            pending = null,
                        )
                        val reconnected = via == AppliedVia.AUTO_RECONNECT
                        if (reconnected) _events.tryEmit(EngineEvent.Reconnected(before.target, "profile_update"))
                        if (reconnected) {
                            producedReport?.let { rep ->
                                _events.tryEmit(EngineEvent.AttemptFinished(
                                    recordOf(rep, before.target, newSession.lines, existing.request.resolved?.hops ?: emptyList(), triggerOf(ConnectWhy.ProfileUpdate))
                                ))
                            }
                        }
                        _events.tryEmit(EngineEvent.ProfileApplied(profile.version,
                            if (reconnected) com.calvovex.client.core.api.contract.AppliedVia.AutoReconnect
                            else com.calvovex.client.core.api.contract.AppliedVia.NoReconnect,
                            change, if (reconnected) took else null, profile.etag))
                    }
                    // In these cases neither the session nor the state changes.
                    AppliedVia.IDLE, AppliedVia.USER_TAP -> Unit
                    // A null result means the apply threw or gave nothing; the session still moves
                    // to the new profile.
                    null -> {
                        session = newSession
                        val why = if (useNow) PendingReason.ReconnectFailed else PendingReason.PowerSaving
                        // With the core down, the attempt is handled like a failed reconnect; with
                        // it still up, the update is shown as pending with its reason.
                        if (core.connected == null) {
                            val rep = producedReport ?: lastReport
                            if (rep != null) afterReconnect(newSession, before, rep, "profile_update", triggerOf(ConnectWhy.ProfileUpdate))
                        } else {
                            _state.value = before.copy(
                                update = null,
                                pending = PendingUpdate(change, profile.updatedAt, profile.oldValidUntil, why)
                            )
                            _events.tryEmit(EngineEvent.ProfileUpdatePending(profile.version, change))
                        }
                    }
                }
            }
        }
    }

    override fun applyPendingUpdate() {
        val st = _state.value as? EngineState.Connected ?: return
        val pending = st.pending ?: return
        // The applying flag blocks a second tap while the first is still running.
        if (pending.applying) return
        _state.value = st.copy(pending = pending.copy(applying = true))
        scope.launch {
            autoMutex.withLock {
                val t0 = Time.nowMs()
                // Filled by the apply callback with the report of the reconnect attempt.
                var report: ConnectReport? = null
                val via = runCatching { core.applyPending { report = it } }.getOrNull()
                val took = Time.nowMs() - t0
                // Returning from the launch also releases the lock, since withLock unlocks on any
                // exit.
                val cur = _state.value as? EngineState.Connected ?: return@launch
                val s = session ?: return@launch
                val info = core.connected
                if (via != null && info != null) {
                    val version = cur.profileVersion
                    // Falls back to the version shown in the state when the core reports none; the
                    // event below uses 0 when both are missing.
                    val resolvedVersion = info.configVersion ?: version
                    _state.value = connectedState(s, info, cur.since, cur).copy(
                        update = UpdateNotice(
                            change = pending.change,
                            changedAt = pending.changedAt,
                            tookMs = took,
                            manual = true,
                        ),
                    )
                    _events.tryEmit(EngineEvent.Reconnected(cur.target, "profile_update"))
                    report?.let { r ->
                        _events.tryEmit(
                            EngineEvent.AttemptFinished(
                                recordOf(r, cur.target, s.lines, s.request.resolved?.hops ?: emptyList(), triggerOf(ConnectWhy.PendingTap)),
                            ),
                        )
                    }
                    _events.tryEmit(
                        EngineEvent.ProfileApplied(
                            resolvedVersion ?: 0,
                            com.calvovex.client.core.api.contract.AppliedVia.UserTap,
                            pending.change,
                            took,
                        ),
                    )
                } else if (info != null) {
                    // Apply gave no result but the connection is still up: clear the applying flag.
                    _state.value = cur.copy(pending = pending.copy(applying = false))
                } else {
                    // No live connection after the apply: hand off to the reconnect handling.
                    val r = report ?: lastReport ?: return@launch
                    // Ends either in a Reconnected event or in fail with a freshly probed network.
                    afterReconnect(s, cur, r, "profile_update", triggerOf(ConnectWhy.PendingTap))
                }
            }
        }
    }

    override fun dismissUpdateNotice() {
        val st = _state.value as? EngineState.Connected ?: return
        _state.value = st.copy(update = null)
    }

    override fun setRouting(mode: RoutingMode) {
        val connected = _state.value as? EngineState.Connected ?: return
        // Choosing the mode already in use does nothing.
        if (connected.routing == mode) return
        scope.launch {
            autoMutex.withLock {
                val s = session ?: return@withLock
                // The session records the new mode before the core is asked, so a later
                // auto-reconnect dial also uses it.
                session = Session(s.request.copy(routing = mode), s.lines, s.entryIpCount)
                // A failed or empty switch leaves the state unchanged.
                val r = runCatching { core.setMode(mode.toCore()) }.getOrNull() ?: return@withLock
                val cur = _state.value as? EngineState.Connected ?: return@withLock
                afterReconnect(session!!, cur, r, "routing_change", triggerOf(ConnectWhy.RoutingChange))
            }
        }
    }

    /**
     * Emits running phases 0 to 3 with a growing partial result, then Done; the rule set must be
     * loaded first.
     */
    override fun check(request: CheckRequest): Flow<CheckProgress> = flow {
        rulesReady.await()
        val started = Time.nowMs()
        val profile = request.profile
        val svc = request.service
        val summary = svc?.summary
        val target = request.target
        // Traffic left is total minus used bytes, and null when the total is unknown.
        var result = CheckResult(
            target = target,
            finishedAt = Time.nowIso(),
            tookSeconds = 0,
            serviceStatus = summary?.status,
            trafficLeftBytes = summary?.let { s -> s.traffic.totalBytes?.minus(s.traffic.usedBytes) },
            switchOn = svc?.connectionSwitchOn,
            networkType = "",
            carrier = null,
            region = null,
        )

        // Phase 0 is shown half done with no partial result before any probing starts.
        emit(CheckProgress.Running(phase = 0, fraction = 0.5f, partial = null))
        emit(CheckProgress.Running(phase = 1, fraction = 0f, partial = result))

        // Local network summary; a failed probe leaves it null.
        val net = runCatching { probe.summary() }.getOrNull()
        // The DNS counts are the numbers of IPv4 and IPv6 entry addresses in the profile, not
        // lookup results.
        result = result.copy(
            networkType = net?.type ?: "",
            carrier = net?.isp,
            region = net?.region,
            dnsV4 = profile?.entries?.sumOf { it.ipv4.size } ?: 0,
            dnsV6 = profile?.entries?.sumOf { it.ipv6.size } ?: 0,
            ipv6Ok = net?.ipv6Ok ?: false,
        )
        emit(CheckProgress.Running(phase = 2, fraction = 0f, partial = result))
        val cp = profile?.let { toCore(it) }
        // Without a convertible profile only resolved hops can be checked; with no hops either,
        // the check ends after the network summary.
        if (profile == null || cp == null) {
            // No profile: check the resolved hops through the running core.
            val hops = request.resolved?.hops ?: emptyList()
            if (hops.isNotEmpty()) {
                // Cancellation is rethrown; any other failure becomes a placeholder in which every
                // hop failed, with error "check failed".
                val hc = checkSlots.withPermit {
                    runCatching {
                        checker.checkHops(hops.map(::specOf),
                            options = CheckOptions(exitIpUrl = exitIpUrl()), running = running())
                    }.getOrElse { if (it is CancellationException) throw it; null }
                } ?: HopsCheck(hops.mapIndexed { i, h -> HopResult(i, h.name, false, null) },
                    null, null, null, null, "check failed")
                // For example, cumulative latencies of 40, 95 and 150 ms give rows of 40, 55 and
                // 55; a hop without latency gives null and leaves the previous value as it is.
                val prev = longArrayOf(0)
                val hopRows = hc.hops.mapIndexed { i, h ->
                    val hh = hops.getOrNull(i)
                    // Latency added by this hop over the previous one.
                    val d = h.latencyMs?.let { it - prev[0].also { _ -> prev[0] = it } }
                    // The UDP verdict is attached to the last hop's row only.
                    HopCheck(
                        index = i + 1, name = hh?.name ?: h.name,
                        protocol = hh?.protocol.orEmpty(), ok = h.ok,
                        latencyMs = d?.toInt(),
                        udpOk = if (i == hc.hops.lastIndex) hc.udpOk else null,
                        error = h.error)
                }
                // The hop list is known to be non-empty here; the latency counts only when the
                // last hop succeeded.
                result = result.copy(
                    exitIp = hc.exitIp, exitExpected = hops.last().expectedExitIp,
                    latencyMs = hc.hops.lastOrNull()?.takeIf { it.ok }?.latencyMs?.toInt(),
                    downloadMbps = hc.downloadMbps?.roundToInt(),
                    hops = hopRows,
                    busy = hc.error == "连着的时候测不了，先断开再测",
                )
                emit(CheckProgress.Running(phase = 3, fraction = 0.6f, partial = result))
            }
        } else {
            val lines = linesOf(profile)
            val first = profile.entries.firstOrNull()
            result = result.copy(
                entryHost = first?.host,
                transportCount = lines.count,
                lineNumbers = lines.numbers,
            )
            // For a service that is not active no probing runs, and only the profile facts are
            // reported.
            if (summary?.status != ServiceStatus.Active) {
                emit(CheckProgress.Running(phase = 3, fraction = 0f, partial = result))
            } else {
                val sc = checkSlots.withPermit {
                    runCatching {
                        // The speed test runs only when the profile gives a non-blank speed URL.
                        checker.checkService(cp, netContext(net),
                            CheckOptions(speedUrl = cp.checks.speedUrl?.takeIf { it.isNotBlank() }), running())
                    }.getOrElse { if (it is CancellationException) throw it; null }
                } ?: ServiceCheck(cp.serviceId, cp.configVersion, emptyList(), emptyList(),
                    null, null, null, null, null, null, null, "check failed")

                // One row per IP, with the attempts made on that address.
                val byAddress = sc.combos.groupBy { it.first.address }
                // IPv4 entry addresses keep their profile order, with tried addresses added; an
                // IPv6 address appears only when it was tried.
                val ips = (profile.entries.flatMap { it.ipv4 } + byAddress.keys)
                    .distinct().filter { it in byAddress.keys || ':' !in it }
                val best = sc.best
                result = result.copy(
                    matrix = ips.map { ip ->
                        val combos = byAddress[ip].orEmpty()
                        // Per line number: null when nothing was tried on that line, true when any
                        // try worked, and false when all failed.
                        EntryRow(
                            ip = ip,
                            results = lines.numbers.map { n ->
                                val hits = combos.filter { lines.index(it.first.transportId) == n }
                                // The row's latency is the lowest among its successful attempts.
                                if (hits.isEmpty()) null else hits.any { it.second.ok }
                            },
                            latencyMs = combos.filter { it.second.ok }.mapNotNull { it.second.ms }.minOrNull()?.toInt(),
                            inUseTransport = best?.takeIf { it.address == ip }?.let { lines.index(it.transportId) },
                        )
                    })
                // Handshake time of the winning combo, in seconds.
                val bestAttempt = sc.combos.find { it.first === best }?.second
                // For example, TLS 120 ms, no UDP and auth 80 ms give 0.2 s; when all three are
                // missing or zero the value is null.
                result = result.copy(
                    handshakeTransport = best?.let { lines.index(it.transportId) },
                    handshakeSeconds = bestAttempt?.timings?.let { t ->
                        (listOf(t.tlsHandshakeMs, t.udpHandshakeMs, t.authMs).filterNotNull().sum() / 1000.0).takeIf { it > 0 }
                    },
                    exitIp = sc.exitIp,
                    exitExpected = profile.expectedExitIp.ifBlank { null },
                    latencyMs = sc.latencyMs?.toInt(),
                    downloadMbps = sc.downloadMbps?.roundToInt(),
                )
                // Matched against the checker's exact error text; a refused check is flagged busy
                // and is not recorded.
                val busy = sc.error == "连着的时候测不了，先断开再测"
                if (busy) result = result.copy(busy = true)
                emit(CheckProgress.Running(phase = 3, fraction = 0.6f, partial = result))
                // Record the attempt unless the check could not run while connected.
                if (!busy) {
                    // The record counts the check as connected when the checker picked a best
                    // combination.
                    _events.tryEmit(EngineEvent.AttemptFinished(checkRecord(
                        request.target, profile, lines,
                        sc.combos.map { it.second }, best != null,
                        sc.exitIp, started)))
                }
            }
        }
        // Whole seconds, at least one, so a 300 ms check reports 1 and a 1.9 s check also reports
        // 1.
        val secs = (((Time.nowMs() - started) / 1000).toInt()).coerceAtLeast(1)
        emit(CheckProgress.Done(result.copy(tookSeconds = secs, finishedAt = Time.nowIso())))
    }

    override suspend fun measureLatency(hops: List<Hop>): Int? {
        // Unlike check, this does not wait for the rule set.
        if (hops.isEmpty()) return null
        // Any failure of the check counts as no measurement.
        val res: HopsCheck = checkSlots.withPermit {
            // Each hop is converted with specOf, so WireGuard hops are flagged for the checker.
            runCatching {
                checker.checkHops(hops.map { specOf(it) }, options = CheckOptions(), running = running())
            }.getOrNull()
        } ?: return null
        val last: HopResult = res.hops.lastOrNull() ?: return null
        // A latency only counts when the final hop answered and the whole chain is usable.
        return if (last.ok && res.usable) last.latencyMs?.toInt() else null
    }

    /**
     * Measures the latency of a service. When the engine is already connected to that service the
     * live health check is reused; otherwise the network is probed and a service check runs under
     * a [checkSlots] permit. Any failure yields null.
     */
    override suspend fun measureServiceLatency(profile: ServiceProfile): Int? {
        // Reusing the live health check avoids a second core connection to the same service.
        val st = _state.value as? EngineState.Connected
        if (st != null && st.target == ConnectTarget.Service(profile.serviceId)) {
            val health = runCatching { core.healthCheck() }.getOrNull()
            return health?.takeIf { it.ok }?.latencyMs?.toInt()
        }
        val cp = toCore(profile) ?: return null
        val net = runCatching { probe.summary() }.getOrNull()
        // The probe runs before the permit is taken, so only the check itself holds one of the
        // four slots.
        return checkSlots.withPermit {
            // Unlike check, no running core is passed to the service check.
            runCatching {
                checker.checkService(cp, netContext(net), CheckOptions())
            }.getOrNull()?.latencyMs?.toInt()
        }
    }

    override suspend fun testUdp(hop: Hop): Boolean? {
        // Holds a permit like the other checks, so it may wait behind up to four running ones.
        return checkSlots.withPermit {
            // Only a usable check result reports its UDP verdict; any failure yields null.
            runCatching { checker.checkHops(listOf(specOf(hop)), options = CheckOptions(), running = running()) }
                .getOrNull()
                ?.takeIf { it.usable }
                ?.udpOk
        }
    }

    /**
     * False for Idle and Failed; while connected, only a check of a different target is blocked,
     * and a null target always is.
     */
    override fun testBlocked(target: ConnectTarget?): Boolean {
        // Checks can only be blocked when they share the connection's core.
        if (!checker.sharesConnectionCore) return false
        return when (val s = _state.value) {
            is EngineState.Connected -> target == null || s.target != target
            is EngineState.Connecting -> true
            else -> false
        }
    }

    /** The running core that checks go through, when checks share the connection core. */
    private suspend fun running(): RunningCore? =
        if (checker.sharesConnectionCore) core.runningCore() else null

    override suspend fun testSite(site: String): SiteTest {
        val input = site.trim()
        val host = input
            .removePrefix("https://")
            .removePrefix("http://")
            .substringBefore('/').substringBefore('?').substringBefore(' ')
            .lowercase()
        // Input without a dot is rejected as "dns_failed" without any probe being sent.
        if (host.isBlank() || '.' !in host) {
            return SiteTest(input, host.ifBlank { input }, listOf(
                SiteResult("direct", "dns_failed", error = "not a host")))
        }
        // The direct probe is added when not connected, or when direct traffic bypasses the
        // tunnel; a tunnel probe that throws adds nothing.
        val connected = _state.value is EngineState.Connected
        val results = buildList {
            if (connected) {
                // Probe the site through the active tunnel.
                runCatching { core.testSite(host) }.getOrNull()?.let { tunnelProbe ->
                    val tunnelResult = when {
                        // A missing HTTP status counts as 200, so a tunnel "ok" without a status
                        // stays "ok".
                        tunnelProbe.result == "ok" && ((tunnelProbe.httpStatus ?: 200) >= 400) -> "http_error"
                        tunnelProbe.result in listOf("ok", "timeout", "dns_failed") -> tunnelProbe.result
                        // "blocked" is reported as "reset", and any other result as "refused".
                        tunnelProbe.result == "blocked" -> "reset"
                        else -> "refused"
                    }
                    add(SiteResult("tunnel", tunnelResult,
                        httpStatus = tunnelProbe.httpStatus, totalMs = tunnelProbe.ms?.toInt(),
                        error = tunnelProbe.note))
                }
            }
            // The direct probe only makes sense when it does not go through the tunnel.
            if (!connected || coreNet.directBypassesTunnel) add(directSite(host))
        }
        return SiteTest(input, host, results)
    }

    /** An HTTPS HEAD to [host] over the normal network; on HTTP failures the result carries the failure stage. */
    private suspend fun directSite(host: String): SiteResult {
        // An injected probe, when present, fully replaces the HEAD request below.
        directSiteOf?.let { return it(host) }
        val t0 = Time.nowMs()
        return try {
            // A HEAD request with at most one redirect and an eight-second timeout.
            val r = coreNet.fetch(
                NetRequest(
                    url = "https://$host/",
                    timeoutMs = 8_000,
                    maxRedirects = 1,
                    headOnly = true,
                ),
            )
            // Any status of 400 or above is an HTTP error; the total time covers the whole
            // request.
            SiteResult(
                via = "direct",
                result = if (r.status >= 400) "http_error" else "ok",
                httpStatus = r.status,
                totalMs = (Time.nowMs() - t0).toInt(),
            )
        } catch (e: CancellationException) {
            throw e
        } catch (f: HttpFailure) {
            // The checks run in order: a timeout wins, then a TLS-stage failure, then message
            // text, so "Unknown host" gives "dns_failed" and "connection reset" gives "reset".
            val msg = f.message.orEmpty().lowercase()
            val code = when {
                f.timedOut -> "timeout"
                f.stage == "tls" -> "tls_failed"
                msg.contains("resolve") || msg.contains("host") && msg.contains("unknown") || msg.contains("dns") -> "dns_failed"
                msg.contains("reset") -> "reset"
                else -> "refused"
            }
            // Time is reported only for timeouts, and the error field holds the failure stage.
            SiteResult(
                via = "direct",
                result = code,
                totalMs = if (f.timedOut) (Time.nowMs() - t0).toInt() else null,
                error = f.stage,
            )
        } catch (e: Exception) {
            // Any other exception is "refused", with the exception's class name as the error.
            SiteResult(via = "direct", result = "refused", error = e::class.simpleName)
        }
    }

    /**
     * With a dto, numbers are the distinct sorted line values, so ids mapped to 1, 1 and 2 give
     * numbers 1 and 2 and a count of 2.
     */
    internal fun linesOf(p: ServiceProfile): Lines {
        val d = p.dto
        if (d == null) {
            // Without a dto, the transports' own indexes become the line numbers and lookup by id
            // is unavailable.
            val ids = p.transports.map { it.index }.distinct().sorted()
            return Lines(emptyMap(), ids)
        }
        val ids = d.lineNumbers()
        return Lines(ids, ids.values.distinct().sorted())
    }

    internal fun toCore(service: ServiceProfile): ConnectProfile? {
        // A profile without a dto cannot be converted, so callers treat it as unusable.
        val dto = service.dto ?: return null
        return toCore(dto)
    }

    /**
     * Keeps only the profile's app transports, drops entries left without
     * transports, re-encodes it as JSON and parses that into a core profile.
     * Returns null on any failure.
     */
    internal fun toCore(profile: Profile): ConnectProfile? = runCatching {
        val keep = profile.appTransports().map { it.second }
        val keepIds = keep.map { it.id }.toSet()
        // An entry whose transports were all filtered out is dropped; one with transports a and x,
        // where x is not an app transport, keeps only a.
        val trimmed = profile.copy(
            transports = keep,
            entries = profile.entries.mapNotNull { e ->
                e.copy(transportIds = e.transportIds.filter(keepIds::contains))
                    .takeIf { it.transportIds.isNotEmpty() }
            },
        )
        // Encoded without default values and parsed by the core; any exception along the way
        // yields null.
        ConnectProfile.parse(ProfileJson.encodeToString(Profile.serializer(), trimmed))
    }.getOrNull()

    internal suspend fun netContext(net: NetSummary?): NetContext {
        // A failed public-network lookup leaves the public IP, country and ASN null rather than
        // failing the caller.
        val pub = runCatching { publicNet() }.getOrNull()
        // The probe's online flag wins; without a probe the monitor's current value is used, while
        // IPv6 then counts as unavailable.
        return NetContext(
            online = net?.online ?: network.currentOnline(),
            publicIp = pub?.ip,
            country = pub?.countryCode,
            asn = pub?.asn?.toLong(),
            ipv6Ok = net?.ipv6Ok == true,
        )
    }

    internal fun specOf(h: Hop): HopSpec {
        // Only a "type" of exactly "wireguard" sets the WireGuard flag; a missing or non-string
        // type clears it.
        val type = h.outbound["type"]?.jsonPrimitive?.contentOrNull
        return HopSpec(h.name, h.outbound, type == "wireguard")
    }

    /**
     * Positions in the four fixed service steps; "profile_refresh" shares the entry-selection
     * step.
     */
    internal fun serviceStepIndex(wire: String): Int? = when (wire) {
        "service_status" -> 0
        "select_entry", "profile_refresh" -> 1
        "handshake" -> 2
        "verify_exit" -> 3
        else -> null
    }

    /**
     * Any unknown wire name maps to the final step of the target's kind.
     */
    private fun kindOf(wire: String, isService: Boolean): StepKind = when (wire) {
        "service_status" -> StepKind.ServiceStatus
        "select_entry", "profile_refresh" -> if (isService) StepKind.PickEntry else StepKind.Hop
        "handshake" -> if (isService) StepKind.Handshake else StepKind.Hop
        else -> if (isService) StepKind.VerifyExit else StepKind.ExitLookup
    }

    private fun failedIndex(r: ConnectReport, isService: Boolean, size: Int): Int {
        val wire = r.uiStep
        if (isService) {
            // An unknown or missing step name puts a service failure on entry selection.
            return wire?.let { serviceStepIndex(it) } ?: 1
        }
        // Exit verification maps to the final exit-lookup step, and the two service names map to
        // the first hop.
        when (wire) {
            "verify_exit" -> return size - 1
            "select_entry" -> return 0
            "service_status" -> return 0
        }
        // Otherwise take the hop number from the note of the last failed step (1-based).
        return r.steps.lastOrNull { it.result == "fail" }
            ?.note
            ?.let { Regex("\\d+").find(it)?.value?.toIntOrNull() }
            ?.let { it - 1 }
            ?: 0
    }

    /**
     * Codes not listed here, including a null code, are reported as CoreFailed.
     */
    private fun causeOf(code: String?, isService: Boolean, detail: ServiceDetail?): FailCause = when (code) {
        "NM-2001" -> detail?.blockedCause() ?: FailCause.ServicePaused
        "NM-2003" -> FailCause.NoNetwork
        "NM-2101", "NM-2102", "NM-2103", "NM-2104", "NM-2105" ->
            if (isService) FailCause.Blocked else FailCause.NodeUnreachable
        "NM-2201", "NM-2202", "NM-2203", "NM-2204", "NM-2205", "NM-2206" -> FailCause.Handshake
        "NM-2301", "NM-2302" -> FailCause.ExitMismatch
        else -> FailCause.CoreFailed
    }

    private fun probeOf(a: AttemptReport, lines: Lines?, isService: Boolean): Probe {
        // Service transports are looked up by id; hop transports carry their number as "hop-N".
        val line = if (isService) lines?.index(a.transportId)
        else a.transportId.removePrefix("hop-").toIntOrNull()
        // A missing failed phase defaults to "first_byte" and a missing time to 0; the
        // service-only fields are null for hops.
        return Probe(
            a.address,
            a.port,
            line,
            a.kind?.let { protocolLabel(it) } ?: "",
            a.network,
            a.failedPhase ?: "first_byte",
            a.result,
            a.ms ?: 0L,
            a.errorCode,
            a.coreError?.message,
            if (isService) a.transportId else null,
            if (isService) a.kind else null,
            if (isService) a.entryId else null
        )
    }

    /**
     * The trigger defaults to the report's own one; callers pass the reconnect or update reason in
     * its place.
     */
    private fun recordOf(
        r: ConnectReport,
        target: ConnectTarget,
        lines: Lines?,
        hops: List<Hop>,
        trigger: String = r.trigger
    ): AttemptRecord {
        // For example, a 3000 ms attempt whose timestamp cannot be parsed is recorded as starting
        // 3000 ms before now.
        val isService = target is ConnectTarget.Service
        // An unparseable timestamp falls back to "now minus the attempt's duration".
        val started = runCatching { Instant.parse(r.occurredAt).toEpochMilliseconds() }
            .getOrDefault(Time.nowMs() - r.durationMs)

        // Uses the last successful attempt on the same address and transport; without one, a
        // minimal successful tcp probe is made up from the in-use data.
        val inUse = r.inUse?.let { u ->
            r.attempts.lastOrNull { it.ok && it.address == u.address && it.transportId == u.transportId }
                ?.let { probeOf(it, lines, isService) }
                ?: Probe(
                    u.address,
                    u.port,
                    lines?.index(u.transportId),
                    "",
                    "tcp",
                    "first_byte",
                    "ok",
                    0L,
                    transportId = if (isService) u.transportId else null,
                    entryId = u.entryId
                )
        }

        // Profile-refresh steps are left out of the record's step times.
        val steps = r.steps
            .filter { it.step != "profile_refresh" }
            .map { s ->
                StepTime(
                    kindOf(s.step, isService),
                    if (s.result == "fail") StepStatus.Fail else StepStatus.Done,
                    s.ms ?: 0L,
                    s.errorCode,
                    s.note
                )
            }

        // Skipped attempts are left out of the probes.
        val probes = r.attempts
            .filter { !it.skipped }
            .map { probeOf(it, lines, isService) }

        // The report's first expected exit wins; otherwise the last hop's expected exit is used.
        val expectedExit = r.exit?.expected?.firstOrNull() ?: hops.lastOrNull()?.expectedExitIp

        return AttemptRecord(
            target,
            started,
            started + r.durationMs,
            r.connected,
            r.configVersion,
            r.uiStep?.let { kindOf(it, isService) },
            r.failedPhase,
            r.errorCode,
            r.coreError?.message,
            steps,
            probes,
            r.retries,
            emptyList(),
            inUse,
            expectedExit,
            r.exit?.actual,
            trigger
        )
    }

    private fun checkRecord(
        target: ConnectTarget,
        p: ServiceProfile,
        lines: Lines,
        attempts: List<AttemptReport>,
        usable: Boolean,
        exit: String?,
        started: Long,
    ): AttemptRecord {
        // Skipped attempts count neither as failures nor as probes.
        val anyFail = attempts.any { !it.ok && !it.skipped }
        val firstError = when {
            // An unusable check takes the first real failure's code, or "NM-2101" when none has
            // one; a usable check with some failures gets "NM-2106".
            !usable -> attempts.firstOrNull { !it.ok && !it.skipped }?.errorCode ?: "NM-2101"
            anyFail -> "NM-2106"
            else -> null
        }
        // A failed check is always attributed to entry selection.
        return AttemptRecord(
            target = target, startedAt = started, finishedAt = Time.nowMs(),
            connected = usable, configVersion = p.version,
            failedStep = if (usable) null else StepKind.PickEntry,
            errorCode = firstError,
            probes = attempts.filter { !it.skipped }.map { probeOf(it, lines, isService = true) },
            expectedExit = p.expectedExitIp.takeIf { it.isNotBlank() },
            actualExit = exit,
            trigger = triggerOf(ConnectWhy.Check),
        )
    }

    /**
     * A lifecycle that throws counts as not power saving.
     */
    private fun powerSaving(): Boolean = runCatching { lifecycle.isPowerSaving() }.getOrDefault(false)

    private fun inForeground(): Boolean = lifecycle.foreground.value

    internal fun runShow(target: ConnectTarget, steps: List<Step>, current: Int) {
        // The steps are copied, so later changes to the caller's list do not show in the published
        // state.
        _state.value = EngineState.Connecting(target, steps.toList(), current)
    }

    private fun onBlockingCall(warn: (String) -> Unit, what: String) =
        warn("主线程上做了阻塞的网络调用：$what")

    private companion object {
        // Default values are left out of the JSON, so ConnectProfile.parse sees only the fields
        // the profile actually set.
        val ProfileJson: Json = Json(contractRequestJson) {
            encodeDefaults = false
        }
    }

}
