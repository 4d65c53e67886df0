package com.calvovex.client.core.engine

import com.calvovex.client.engine.ConnectEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json

class LiveConnectionEngine(
    private val scope: CoroutineScope,
    internal val core: ConnectEngine,
) : ConnectionEngine {

    /** 当前连接会话：连接请求、线路与入口 IP 数。 */
    private class Session(
        val request: ConnectRequest,
        val lines: Lines?,
        val entryIpCount: Int,
    )

    private val _state = MutableStateFlow<EngineState>(EngineState.Disconnected)
    override val state: StateFlow<EngineState> get() = _state

    @Volatile
    private var session: Session? = null

    /** 会改变通道的动作（如 setRouting）全程持有此锁。 */
    private val autoMutex = Mutex()

    override fun setRouting(mode: RoutingMode) {
        // Returns before launching when not connected or the mode is unchanged, so no coroutine is
        // queued for a no-op.
        val connected = _state.value as? EngineState.Connected ?: return
        if (connected.routing == mode) return
        scope.launch {
            autoMutex.withLock {
                val s = session ?: return@withLock
                // The session takes the new mode before core.setMode runs, so it keeps that mode
                // even when the call throws or returns null.
                session = Session(s.request.copy(mode = mode), s.lines, s.entryIpCount)
                val r = runCatching { core.setMode(mode.toCore()) }.getOrNull() ?: return@withLock
                // State is re-read under the lock because the connection may have dropped
                // meanwhile.
                val cur = _state.value as? EngineState.Connected ?: return@withLock
                afterReconnect(session!!, cur, r, "routing_change", triggerOf(ConnectWhy.RoutingChange))
            }
        }
    }

    private companion object {
        val ProfileJson = Json {
            ignoreUnknownKeys = true
            isLenient = true
            coerceInputValues = true
            encodeDefaults = false
        }
    }
}
