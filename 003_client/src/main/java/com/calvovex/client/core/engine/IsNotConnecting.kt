package com.calvovex.client.core.engine

/** True for any state other than [EngineState.Connecting]. */
internal val isNotConnecting: suspend (EngineState) -> Boolean = { it !is EngineState.Connecting }
