/*
 * Handles demo triggers by driving the mock API and then refreshing whatever state the simulated
 * event changed.
 */
package com.calvovex.client

import com.calvovex.client.core.demo.DemoTrigger
import com.calvovex.client.core.engine.ConnectTarget
import com.calvovex.client.core.engine.EngineState
import com.calvovex.client.core.model.ProductType
import kotlinx.coroutines.flow.FlowCollector

internal class TriggerCollector(
    private val graph: AppGraph,
) : FlowCollector<DemoTrigger> {
    override suspend fun emit(value: DemoTrigger) {
        when (value) {
            DemoTrigger.RemoteChange -> {
                val st = graph.connection.state.value
                val connected = st as? EngineState.Connected
                val connectedId = (connected?.target as? ConnectTarget.Service)?.serviceId
                // Uses the connected service if its cached type is Tunnel, otherwise the first
                // Tunnel in the service list, otherwise a fixed id.
                val tunnelId = connectedId?.takeIf { graph.services.cached(it)?.type == ProductType.Tunnel }
                    ?: graph.services.services.value?.firstOrNull { it.type == ProductType.Tunnel }?.id
                    ?: "42803"
                // toLong throws if the id is not numeric, and the transport is null unless the
                // engine is connected.
                graph.mockApi.simulateRemoteChange(tunnelId.toLong(), connected?.transport)
                // Syncing afterwards lets the connection pick up the simulated change.
                graph.connection.syncNow()
            }
            DemoTrigger.StaffReply -> {
                graph.mockApi.simulateStaffReply()
                graph.tickets.refresh()
            }
        }
    }
}
