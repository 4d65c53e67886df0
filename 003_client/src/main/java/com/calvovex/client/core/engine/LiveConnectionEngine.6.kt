package com.calvovex.client.core.engine

import com.calvovex.client.engine.ConnectEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * [ConnectionEngine] backed by the core [ConnectEngine]. This wrapper adds the
 * platform effects, such as the on-device tunnel driven through the optional
 * [SystemTunnel] (null means no system tunnel is used).
 */
class LiveConnectionEngine(
    private val scope: CoroutineScope,
    private val tunnel: SystemTunnel?,
    private val core: ConnectEngine,
) : ConnectionEngine {

    /**
     * Reconnect context for the current connection: the original request, its
     * [Lines] and the entry IP count.
     */
    private class Session(
        val request: ConnectRequest,
        val lines: Lines?,
        val entryIpCount: Int,
    )

    private val _state = MutableStateFlow<EngineState>(EngineState.Idle)

    private val _stats = MutableStateFlow<TrafficStats?>(null)

    /**
     * With replay 1 plus 16 extra slots, tryEmit can buffer up to 17 events for slow collectors
     * before it returns false, and a late collector still receives the latest event.
     */
    private val _events = MutableSharedFlow<EngineEvent>(
        replay = 1, extraBufferCapacity = 16,
    )

    @Volatile private var session: Session? = null
    private var watchJob: Job? = null

    // Serializes automatic reconnects.
    private val autoMutex = Mutex()

    private fun stopTun() {
        val t = tunnel ?: return
        // A failing stop is ignored so the remaining teardown still runs.
        runCatching { t.stop() }
    }

    private fun startWatch(target: ConnectTarget) {
        // Cancels the previous watchers first, so at most one set runs and stats start from null.
        stopWatch()
        // Each watcher is a child of watchJob, so cancelling watchJob stops all of them.
        watchJob = scope.launch {
            launch { watchRates() }
            launch { watchState() }
            launch { watchTraffic() }
            launch { watchTarget(target) }
            tunnel?.let { launch { watchTunnel(it, this@LiveConnectionEngine, target) } }
        }
    }

    private fun stopWatch() {
        watchJob?.cancel()
        watchJob = null
        _stats.value = null
    }

    /**
     * The OS killed the tunnel. Only acts while connected: stops watching,
     * drops the session, moves to Idle, emits the system_killed disconnect and
     * tears down the core's connection without stopping the system tunnel.
     */
    private fun systemKilled(target: ConnectTarget) {
        // Repeated kill signals after the first are ignored because the state is already Idle.
        if (_state.value !is EngineState.Connected) return
        stopWatch()
        session = null
        _state.value = EngineState.Idle
        _events.tryEmit(
            EngineEvent.Disconnected(target, "system_killed"),
        )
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
            // State and session are read inside the lock, so a queued drop sees the result of the
            // reconnect before it and returns if no longer connected.
            val before = _state.value as? EngineState.Connected ?: return
            val s = session ?: return
            // An exception from reconnect counts as a failed reconnect, the same as a null report.
            val report = runCatching { core.reconnect(trigger) }.getOrNull()
            if (report != null) afterReconnect(s, before, report, reason, trigger)
        }
    }
}
