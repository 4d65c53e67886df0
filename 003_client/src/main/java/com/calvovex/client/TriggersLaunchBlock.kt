package com.calvovex.client

import kotlinx.coroutines.CoroutineScope

/**
 * Demo triggers: RemoteChange simulates a server-side change to a tunnel and syncs the
 * connection; StaffReply simulates a staff reply and refreshes the tickets.
 */
internal class TriggersLaunchBlock(private val graph: AppGraph) {
    suspend operator fun invoke(scope: CoroutineScope) {
        graph.demo.triggers.collect(TriggerCollector(graph))
    }
}
