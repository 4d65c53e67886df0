/*
 * Maps each engine state to its connected target, emitting null for any state other than
 * Connected.
 */
package com.calvovex.client.core.engine

import kotlinx.coroutines.flow.FlowCollector

internal class ConnectTargetCollector(
    private val collector: FlowCollector<ConnectTarget?>,
) : FlowCollector<EngineState> {
    override suspend fun emit(value: EngineState) {
        collector.emit(((value as? EngineState.Connected)?.target))
    }
}
