/*
 * Keeps the forced-update gate in step with each forced-update verdict, and keeps the existing
 * gate's message when it replaces that gate.
 */
package com.calvovex.client

import com.calvovex.client.core.api.contract.AppUpdate
import kotlinx.coroutines.flow.FlowCollector

internal class ForcedUpdateCollector(
    private val graph: AppGraph,
) : FlowCollector<AppUpdate?> {
    override suspend fun emit(value: AppUpdate?) {
        val cur = graph.mustUpdate.value
        if (value != null) {
            if (cur == null || cur.fromConfig || cur.release == null) {
                // The previous gate's message, or null if there was no gate, overrides whatever
                // message updateInfo produced.
                graph.mustUpdate.value = graph.updateInfo(value).copy(message = cur?.message)
            }
        } else if (cur?.fromConfig == true) {
            // A gate that did not come from the config is left in place on a null verdict.
            graph.mustUpdate.value = null
        }
    }
}
