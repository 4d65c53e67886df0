/*
 * Feeds single-node check progress for one imported node into route state. Running events set only
 * the phase, and the final event either leaves a busy screen or stores an adjusted result.
 */
package com.calvovex.client.feature.config.ui

import androidx.compose.runtime.MutableState
import com.calvovex.client.AppGraph
import com.calvovex.client.core.engine.CheckProgress
import com.calvovex.client.core.engine.CheckResult
import com.calvovex.client.core.nav.AppNav
import com.calvovex.client.feature.config.data.ConfigRepository
import com.calvovex.client.feature.config.data.NodeRecord
import kotlinx.coroutines.flow.FlowCollector

/** Collects single-node check progress for an imported node into the route's phase and result state. */
internal class ImportedProgressCollector(
    private val nav: AppNav,
    private val graph: AppGraph,
    private val repo: ConfigRepository,
    private val rec: NodeRecord,
    private val phaseState: MutableState<Int>,
    private val resultState: MutableState<CheckResult?>,
) : FlowCollector<CheckProgress> {
    /**
     * Unlike the chain collector, this one tracks no fraction and records no latencies after the
     * result is stored.
     */
    override suspend fun emit(value: CheckProgress) {
        when (value) {
            is CheckProgress.Running -> phaseState.value = value.phase
            is CheckProgress.Done ->
                if (value.result.busy) {
                    nav.leaveBusy()
                } else {
                    // The single record is wrapped as a one-element list, and null is passed where
                    // the chain collector passes its hops.
                    resultState.value = demoAdjust(graph, repo, value.result, listOf(rec), null)
                }
        }
    }
}
