/*
 * Reacts to each demo scenario emission by refetching the config for the checks and, when the
 * session is signed in, resetting and reloading the demo data.
 */
package com.calvovex.client

import com.calvovex.client.core.demo.DemoScenario
import com.calvovex.client.core.session.SessionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class DemoStateCollector(
    private val scope: CoroutineScope,
    private val graph: AppGraph,
) : FlowCollector<DemoScenario> {
    override suspend fun emit(value: DemoScenario) {
        // A failed config fetch is swallowed so that the reloads below still run.
        runCatching { graph.checks.rememberConfig(graph.configs.get(force = true)) }
        // Signed-out sessions skip the reset and the reloads.
        if (graph.session.state.value is SessionState.SignedIn) {
            graph.mockApi.resetTickets()
            graph.services.refresh()
            graph.tickets.refresh()
            graph.uploader.kick()
        }
    }
}
