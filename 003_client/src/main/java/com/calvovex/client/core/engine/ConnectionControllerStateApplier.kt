package com.calvovex.client.core.engine

import kotlinx.coroutines.flow.FlowCollector

/**
 * Transmet chaque état émis par le moteur à `applied`.
 */
internal class ConnectionControllerStateApplier(
    private val controller: ConnectionController,
) : FlowCollector<EngineState> {
    /**
     * Every state is forwarded as it arrives, repeats included; nothing is filtered here.
     */
    override suspend fun emit(value: EngineState) {
        controller.applied.onState(value)
    }
}
