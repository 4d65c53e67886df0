/*
 * Passes each profile-applied engine event, with the active service id, to the controller's
 * applied handler; other events, or any event arriving when no service is active, do nothing.
 */
package com.calvovex.client.core.engine

import kotlinx.coroutines.flow.FlowCollector

internal class ConnectionControllerEventCollector(
    private val controller: ConnectionController,
) : FlowCollector<EngineEvent> {
    override suspend fun emit(value: EngineEvent) {
        if (value is EngineEvent.ProfileApplied) controller.activeServiceId()?.let { id ->
            controller.applied.onApplied(id, value)
        }
    }
}
