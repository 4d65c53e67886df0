package com.calvovex.client

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.drop

/** On demo toggle after launch: refresh config, reset, reload, and resume queued uploads. */
internal class DemoStateLaunchBlock(private val graph: AppGraph) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // drop(1) skips the first emission, so only demo changes made after launch trigger the
        // steps below.
        graph.demo.state
            .drop(1)
            .collect(DemoStateCollector(scope, graph))
    }
}
