/*
 * Views an engine-state flow as connected targets; each collect re-collects the source through
 * ConnectTargetCollector.
 */
package com.calvovex.client.core.engine

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ConnectTargetFlow(
    private val flow: Flow<EngineState>,
) : Flow<ConnectTarget?> {
    override suspend fun collect(collector: FlowCollector<ConnectTarget?>) {
        flow.collect(ConnectTargetCollector(collector))
    }
}
