/*
 * Feeds chain-check progress into Compose state owned by the route. Running events update the
 * phase and fraction, and the final event either leaves a busy screen through navigation or stores
 * an adjusted result and records hop latencies.
 */
package com.calvovex.client.feature.config.ui

import androidx.compose.runtime.MutableState
import com.calvovex.client.AppGraph
import com.calvovex.client.core.engine.CheckProgress
import com.calvovex.client.core.engine.CheckResult
import com.calvovex.client.core.nav.AppNav
import com.calvovex.client.feature.config.data.ChainRecord
import com.calvovex.client.feature.config.data.ConfigRepository
import com.calvovex.client.feature.config.data.NodeRecord
import kotlinx.coroutines.flow.FlowCollector

/** Collects chain-check progress into the route's phase, fraction and result state. */
internal class ChainProgressCollector(
    private val nav: AppNav,
    private val graph: AppGraph,
    private val repo: ConfigRepository,
    private val nodes: List<NodeRecord?>,
    private val chain: ChainRecord,
    private val phaseState: MutableState<Int>,
    private val fractionState: MutableState<Float>,
    private val resultState: MutableState<CheckResult?>,
) : FlowCollector<CheckProgress> {
    /**
     * Only Running and Done are handled. A Done result marked busy returns before demoAdjust, so
     * resultState keeps its previous value.
     */
    override suspend fun emit(value: CheckProgress) {
        when (value) {
            is CheckProgress.Running -> {
                phaseState.value = value.phase
                fractionState.value = value.fraction
            }
            is CheckProgress.Done ->
                if (value.result.busy) {
                    nav.leaveBusy()
                } else {
                    // demoAdjust gets the chain's hops along with the node list. Its return value,
                    // not the raw result, is what gets stored and recorded.
                    val r = demoAdjust(graph, repo, value.result, nodes, chain.hops)
                    resultState.value = r
                    // Latencies come from the adjusted result r in hop order and go with
                    // chain.hops through repo.runInBackground rather than being recorded directly
                    // here.
                    repo.runInBackground { recordHopLatencies(chain.hops, r.hops.map { it.latencyMs }) }
                }
        }
    }
}
