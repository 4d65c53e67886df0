/*
 * Runs the graph's checks once, tagged with the start trigger.
 */
package com.calvovex.client

import com.calvovex.client.core.notify.CheckTrigger

internal class ChecksLaunchBlock(private val graph: AppGraph) {
    suspend operator fun invoke() {
        graph.runChecks(CheckTrigger.Start)
    }
}
