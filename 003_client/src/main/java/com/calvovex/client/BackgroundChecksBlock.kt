package com.calvovex.client

import com.calvovex.client.core.notify.CheckTrigger

/** Background checks: skipped, reporting success, while connected polling is active. */
internal class BackgroundChecksBlock(private val graph: AppGraph) {
    suspend operator fun invoke(): Boolean =
        if (graph.connectedPolling) {
            // Reports success without running any checks.
            true
        } else {
            graph.checks.runChecks(CheckTrigger.Background)
        }
}
