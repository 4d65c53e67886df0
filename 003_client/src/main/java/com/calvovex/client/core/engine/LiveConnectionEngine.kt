package com.calvovex.client.core.engine

import com.calvovex.client.core.api.ClientApi
import com.calvovex.client.core.api.Tagged
import com.calvovex.client.core.api.contract.Profile
import com.calvovex.client.core.api.contract.contractRequestJson
import com.calvovex.client.core.diag.PublicNetwork
import com.calvovex.client.core.model.ServiceProfile
import com.calvovex.client.core.util.Time
import com.calvovex.client.diagnostics.collect.Connectivity
import com.calvovex.client.diagnostics.model.SiteResult
import com.calvovex.client.engine.ConnectEngine
import com.calvovex.client.engine.ConnectReport
import com.calvovex.client.engine.CoreChecker
import com.calvovex.client.engine.ProfileSource
import com.calvovex.client.engine.config.PlatformOptions
import com.calvovex.client.engine.net.CoreNet
import com.calvovex.client.engine.net.IoGuard
import com.calvovex.client.engine.profile.ConnectProfile
import com.calvovex.client.platform.AppLifecycle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.serialization.json.Json

/**
 * The live [ConnectionEngine], running connections through [ConnectEngine].
 */
class LiveConnectionEngine(deps: LiveEngineDeps) : ConnectionEngine {

    private val scope: CoroutineScope = deps.scope
    internal val api: ClientApi = deps.api
    internal val network: Connectivity = deps.network
    private val probe: NetworkProbe = deps.probe
    private val publicNet: suspend () -> PublicNetwork = deps.publicNet
    internal val exitIpUrl: () -> String = deps.exitIpUrl
    internal val profileFetched: suspend (String, Tagged<Profile>) -> ServiceProfile = deps.profileFetched
    private val lifecycle: AppLifecycle = deps.lifecycle

    private val tunnel: SystemTunnel? = deps.core.systemTunnel

    /**
     * Initializers run in declaration order, so the guard is set before core and rulesReady below
     * are created.
     */
    init {
        IoGuard.mainThread = deps.core.isMainThread
        val warn = deps.core.warn
        IoGuard.onViolation = { what -> warn(what) }
    }

    private val platform :PlatformOptions= deps.core.platform

    private val coreNet: CoreNet = deps.core.net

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
    private val directSiteOf: (suspend (String) -> SiteResult)? = deps.core.directSite
    /** The rule set, loaded once on the IO dispatcher. */
    private val rulesReady: Deferred<Boolean> = scope.async(Dispatchers.IO) { loadRules(deps) }
    /** Bounds the concurrent connectivity checks. */
    private val checkSlots = Semaphore(permits = 4)

    internal val _state = MutableStateFlow<EngineState>(EngineState.Idle)
    override val state: StateFlow<EngineState> = _state.asStateFlow()
    internal val _stats = MutableStateFlow<TrafficStats?>(null)
    override val stats: StateFlow<TrafficStats?> = _stats.asStateFlow()
    /**
     * No replay: only active collectors receive events. Up to 64 wait in the buffer, after which
     * emit suspends and tryEmit returns false.
     */
    internal val _events = MutableSharedFlow<EngineEvent>(extraBufferCapacity = 64)
    override val events: SharedFlow<EngineEvent> = _events.asSharedFlow()
    override val coreLog: CoreLog = object : CoreLog {
        override fun recent(minutes: Int): List<String> =
            core.coreLog(minutes).first.map { "${Time.fullSeconds(it.at)} ${it.kind} ${it.message}" }
    }

    /** Resolved profiles by serviceId, then version (the newest four kept). */
    private val known = LinkedHashMap<String, MutableMap<Int, ServiceProfile>>()
    private val knownLock = Any()

    /** Records [p] under its service id and version. */
    internal fun remember(p: ServiceProfile) = synchronized(knownLock) {
        val m = known.getOrPut(p.serviceId) { LinkedHashMap() }
        // Versions are evicted by smallest number, not by insertion order. With 3, 5, 7 and 9
        // kept, adding 11 drops 3, while adding 2 drops 2 again straight away. Storing a version
        // already present replaces it.
        m[p.version] = p
        // Keep only the four newest versions.
        while (m.size > 4) m.remove(m.keys.min())
    }

    /** Resolves the remembered profile of [version], else [fallback]. */
    internal fun usedProfile(version: Int?, fallback: ServiceProfile?): ServiceProfile? {
        if (fallback == null) return null
        // A fallback without a service id yields null, even though the fallback itself is present.
        val id = fallback.serviceId ?: return null
        // No version reported — fall back to what this answer carried.
        if (version == null) return fallback
        // A version that was never remembered or has been evicted resolves to the fallback, not to
        // null.
        return synchronized(knownLock) { known[id]?.get(version) } ?: fallback
    }

    /** [s] re-pinned to the profile [version] came from, with that profile's
     * lines and entry IP count. */
    private fun sessionFor(s: Session, version: Int?): Session {
        // A request without a profile keeps its session unchanged.
        val base = s.request.profile ?: return s
        val used = usedProfile(version, base) ?: return s
        // Identity, not equality: only a different remembered object rebuilds the session, so the
        // current lines and entry count are kept otherwise.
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
        val count: Int get() = numbers.size

        fun index(transportId: String): Int? = byId[transportId]
    }

    private class Session(
        val request: ConnectRequest,
        val lines: Lines?,
        val entryIpCount: Int,
    )

    @Volatile private var session: Session? = null
    private var job: Job? = null
    private var watchJob: Job? = null
    private val autoMutex = Mutex()
    /** Latest connect report. */
    @Volatile internal var lastReport: ConnectReport? = null
    /** Newest fetched profile per service. */
    internal val latest: MutableMap<String, ServiceProfile> = LinkedHashMap()

    /**
     * This runs after core is constructed, so its events and callbacks can be wired here.
     */
    init {
        scope.launch {
            core.events.collect { onCoreEvent(it) }
        }
        core.onLateProfile = { cp: ConnectProfile, etag: String ->
            scope.launch { adoptLateProfile(cp, etag) }
        }
        // Reads the current value on every call instead of capturing a snapshot.
        core.networkUsable = { network.usable.value }
    }

    internal val profileSource: ProfileSource = object : ProfileSource {
        // An unknown service id gives null.
        override fun profile(serviceId: String): ServiceProfile? = latest[serviceId]
    }

    private companion object {
        /**
         * Keeps the settings of contractRequestJson, but omits properties that still hold their
         * default value.
         */
        val ProfileJson: Json = Json(contractRequestJson) {
            encodeDefaults = false
        }
    }

}
