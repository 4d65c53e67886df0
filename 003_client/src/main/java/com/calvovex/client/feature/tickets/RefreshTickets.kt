/*
 * Calls refresh(true) on the graph's tickets and suspends until that call returns.
 */
package com.calvovex.client.feature.tickets

import com.calvovex.client.AppGraph

internal suspend fun refreshTickets(graph: AppGraph) {
    graph.tickets.refresh(true)
}
