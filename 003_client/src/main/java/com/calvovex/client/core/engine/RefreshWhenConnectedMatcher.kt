/*
 * Matches a connected state for one service, or any failed state.
 */
package com.calvovex.client.core.engine

private class RefreshWhenConnectedMatcher(private val target: ConnectTarget.Service) {
    fun matches(state: EngineState): Boolean =
        (state is EngineState.Connected && state.target == target) || state is EngineState.Failed
}
