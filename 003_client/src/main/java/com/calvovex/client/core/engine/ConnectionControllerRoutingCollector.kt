/*
 * Pushes each routing mode it receives straight into the engine's routing setting.
 */
package com.calvovex.client.core.engine

import kotlinx.coroutines.flow.FlowCollector

internal class ConnectionControllerRoutingCollector(
    private val controller: ConnectionController,
) : FlowCollector<RoutingMode> {
    override suspend fun emit(value: RoutingMode) {
        controller.engine.setRouting(value)
    }
}
