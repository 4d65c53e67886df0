/*
 * Logs out the graph's session, forwarding the wipe flag unchanged.
 */
package com.calvovex.client.feature.me

import com.calvovex.client.AppGraph

internal suspend fun logoutSession(graph: AppGraph, wipe: Boolean) {
    graph.session.logout(wipe)
}
