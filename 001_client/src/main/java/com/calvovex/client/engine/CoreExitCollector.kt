package com.calvovex.client.engine

import com.calvovex.client.platform.CoreExit
import kotlinx.coroutines.flow.FlowCollector

/**
 * Core çıkış akışından gelen her [CoreExit]'i motorun
 * [ConnectEngine.onCoreExit] işleyicisine iletir.
 */
class CoreExitCollector(private val engine: ConnectEngine) : FlowCollector<CoreExit> {
    override suspend fun emit(value: CoreExit) {
        // Exits reach the engine in emit order; the next waits for this call.
        engine.onCoreExit(value)
    }
}
