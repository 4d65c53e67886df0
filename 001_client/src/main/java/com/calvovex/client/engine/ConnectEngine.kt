package com.calvovex.client.engine

import com.calvovex.client.engine.config.LocalAccess
import com.calvovex.client.engine.config.PlatformOptions
import com.calvovex.client.engine.net.CoreNet
import com.calvovex.client.engine.net.ProxyEndpoint
import com.calvovex.client.engine.profile.ConnectProfile
import com.calvovex.client.engine.runner.ConnectionLog
import com.calvovex.client.engine.runner.CoreLogBuffer
import com.calvovex.client.engine.select.MemorySuccessStore
import com.calvovex.client.engine.select.SuccessStore
import com.calvovex.client.importer.routing.RoutingMode
import com.calvovex.client.platform.CoreRunner
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ConnectEngine(
    private val runner: CoreRunner,
    private val net: CoreNet,
    private val platform: PlatformOptions = PlatformOptions(),
    private val successStore: SuccessStore = MemorySuccessStore(),
    private val clock: () -> Long = { nowMs() },
    log: CoreLogBuffer? = null,
    private val stopNow: (() -> Unit)? = null,
) {
    private val mutex = Mutex()
    // SupervisorJob stops one failing collector from cancelling the other.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    // With no replay, a collector sees only events emitted after it subscribes. Up to 1024 events
    // can queue for slow collectors.
    private val _events = MutableSharedFlow<CoreEvent>(replay = 0, extraBufferCapacity = 1024)
    val events: SharedFlow<CoreEvent> = _events.asSharedFlow()

    private val _status = MutableStateFlow<CoreStatus>(CoreStatus.Idle)
    val status: StateFlow<CoreStatus> = _status.asStateFlow()
    // A caller-supplied buffer is shared; otherwise the engine keeps its own.
    private val log = log ?: CoreLogBuffer()

    @Volatile private var session: Session? = null

    @Volatile private var base: LocalAccess? = null

    @Volatile private var pending: ServiceRequest? = null

    @Volatile private var lastKeep: Set<String> = emptySet()

    private val connLog = ConnectionLog(this.log)

    init {
        // UNDISPATCHED runs this up to its first suspension inside the constructor, so collection
        // starts before init returns.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            runner.unexpectedExits.collect { onUnexpectedExit(it) }
        }
        // Runner output is only mirrored into the buffer when the engine owns it.
        if (log == null) {
            scope.launch(start = CoroutineStart.UNDISPATCHED) {
                runner.output.collect { this@ConnectEngine.log.add(it) }
            }
        }
    }

    @Volatile
    var onLateProfile: (suspend (ConnectProfile, String) -> Unit)? = null

    @Volatile
    var networkUsable: () -> Boolean = { true }

    private var selectOverride: ((String) -> Boolean)? = null

    // Passes the proxy on only when the net runs through a local proxy.
    private fun via(p: ProxyEndpoint): ProxyEndpoint? = if (net.localProxy) p else null

    val connected: ConnectedInfo?
        get() = session?.info

    val localProxy: ProxyEndpoint?
        get() = session?.local?.proxy

    suspend fun connectService(req: ServiceRequest): ConnectReport = mutex.withLock {
        // Read before connecting, because the connect may change the session.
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
            session?.let { emit(CoreEvent.Reconnected(req.trigger, it.info)) }
        }
        r
    }

    private suspend fun cancellable(
        cancelled: () -> ConnectReport,
        block: suspend () -> ConnectReport,
    ): ConnectReport =
        try {
            block()
        } catch (e: CancellationException) {
            // Tear down the half-built session and report the cancellation, then rethrow so
            // cancellation still reaches the caller's coroutine.
            stopLocked("cancelled")
            emit(CoreEvent.Finished(cancelled()))
            throw e
        }

    suspend fun setMode(mode: RoutingMode): ConnectReport? {
        // When nothing is connected there is nothing to reapply, so no connect is attempted.
        val s = session ?: return null
        val sr = s.request
        return if (sr != null) {
            connectService(sr.copy(mode = mode, trigger = "config_update"))
        } else {
            // A session without a service request is expected to carry hops; if hops is null, this
            // throws.
            connectHops(s.hops!!.copy(mode = mode, trigger = "config_update"))
        }
    }

    companion object {
        const val DEFAULT_LATENCY_URL = "https://www.gstatic.com/generate_204"
        private const val REFRESH_TIMEOUT_MS = 6000L
        private const val READY_TIMEOUT_MS = 10000L
    }
}
