/*
 * Suspends until the engine is connected to the given service or has failed for any target, then
 * returns that state.
 */
package com.calvovex.client.core.engine

import kotlinx.coroutines.flow.first

private class RefreshWhenConnectedFirst(
    private val controller: ConnectionController,
    private val target: ConnectTarget.Service,
) {
    suspend fun invoke(): EngineState = controller.engine.state.first { state ->
        (state is EngineState.Connected && state.target == target) || state is EngineState.Failed
    }
}
