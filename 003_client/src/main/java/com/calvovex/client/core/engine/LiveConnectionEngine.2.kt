package com.calvovex.client.core.engine

import com.calvovex.client.core.model.ServiceProfile
import com.calvovex.client.core.model.sameEtag
import com.calvovex.client.engine.ConnectEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

class LiveConnectionEngine(
    private val scope: CoroutineScope,
    private val core: ConnectEngine,
) : ConnectionEngine {

    private val _state = MutableStateFlow<EngineState>(EngineState.Idle)

    /**
     * tryEmit never suspends; once 64 events are buffered and unconsumed, further events are
     * dropped.
     */
    private val _events = MutableSharedFlow<EngineEvent>(extraBufferCapacity = 64)

    // 按 service 分桶的已知 profile 版本；访问需持有 knownLock。
    private val known = mutableMapOf<String, MutableMap<Int, ServiceProfile>>()
    private val knownLock = Any()

    @Volatile private var session: Session? = null

    private var job: Job? = null
    private val latest = mutableMapOf<String, ServiceProfile>()   // 按 service 的最新 profile（版本/ETag 不符时兜底）

    // 等待连接就绪（最多 15 秒），再应用版本与 ETag 都匹配的 profile，否则退回该 service 的最新 profile。
    private suspend fun lateProfile(serviceId: String, version: Int, etag: String) {
        // The timeout result is ignored, so after 15 seconds the profile is applied even if the
        // engine never reached Connected.
        withTimeoutOrNull(15_000L) { _state.first { it is EngineState.Connected } }
        val profile = synchronized(knownLock) { known[serviceId]?.get(version) }
            ?.takeIf { sameEtag(it.etag, etag) }
            ?: latest[serviceId]
            ?: return
        applyProfile(profile, true)
    }

    override fun connect(request: ConnectRequest) {
        job?.cancel()
        stopWatch()
        val previous = _state.value
        // Read the state before the new run starts, so the "switched" event names the old target.
        if (previous is EngineState.Connected) _events.tryEmit(EngineEvent.Disconnected(previous.target, "switched"))
        job = scope.launch { this@LiveConnectionEngine.run(request) }
    }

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
        // Launched outside job so the cancel above cannot stop it; cancel() never calls
        // core.disconnect.
        scope.launch { core.disconnect("user") }
    }

}
