/*
 * Routes foreground changes: true runs the graph's foreground handling, and false only marks the
 * screen as not in the foreground.
 */
package com.calvovex.client

import kotlinx.coroutines.flow.FlowCollector

internal class ForegroundCollector(
    private val graph: AppGraph,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            graph.onForeground()
        } else {
            graph.screen.setForeground(false)
        }
    }
}
