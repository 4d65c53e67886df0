package com.calvovex.client

import com.calvovex.client.core.engine.ConnectTarget
import com.calvovex.client.core.engine.EngineState

/** Mirror the connected exit IP for display. */
internal suspend fun AppGraph.watchConnectedExit() {
    // Any other state, including a tunnel to a non-service target, clears this to null.
    engine.state.collect { st ->
        connectedExit = (st as? EngineState.Connected)?.takeIf { it.target is ConnectTarget.Service }?.exitIp
    }
}
