/*
 * Emits the service id when the state is Connected to a Service target; any other state or target
 * emits null.
 */
package com.calvovex.client.core.engine

import kotlinx.coroutines.flow.FlowCollector

internal class ServiceIdCollector(
    private val collector: FlowCollector<String?>,
) : FlowCollector<EngineState> {
    override suspend fun emit(value: EngineState) {
        collector.emit(
            (((value as? EngineState.Connected)?.target) as? ConnectTarget.Service)?.serviceId,
        )
    }
}
