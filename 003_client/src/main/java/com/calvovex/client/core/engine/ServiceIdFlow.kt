/*
 * Views an engine-state flow as service ids, re-collecting the source through ServiceIdCollector
 * on every collect call.
 */
package com.calvovex.client.core.engine

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ServiceIdFlow(
    private val flow: Flow<EngineState>,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        flow.collect(ServiceIdCollector(collector))
    }
}
