/*
 * Suspends on the engine's event stream until an attempt finishes or fails for the given target,
 * then returns that event.
 */
package com.calvovex.client.core.engine

import kotlinx.coroutines.flow.first

private class ConnectAlwaysOnFirst(
    private val controller: ConnectionController,
    private val target: ConnectTarget,
) {
    suspend fun invoke(): EngineEvent = controller.engine.events.first { event ->
        (event is EngineEvent.AttemptFinished && event.record.target == target) ||
            (event is EngineEvent.Failed && event.target == target)
    }
}
