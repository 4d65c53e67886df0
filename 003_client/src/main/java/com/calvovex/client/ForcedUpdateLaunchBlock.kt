package com.calvovex.client

import kotlinx.coroutines.CoroutineScope

/** Forced-update gate: a forced update replaces the gate unless the current gate already
 *  carries a release from outside the config; a null verdict clears only a gate that came
 *  from the config.
 */
internal class ForcedUpdateLaunchBlock(private val graph: AppGraph) {
    suspend operator fun invoke(scope: CoroutineScope) {
        graph.updates.forced.collect(ForcedUpdateCollector(graph))
    }
}
