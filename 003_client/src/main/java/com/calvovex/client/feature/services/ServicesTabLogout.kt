package com.calvovex.client.feature.services

import com.calvovex.client.AppGraph

/**
 * Suspending wrapper that logs the session out, passing false.
 */
suspend fun logoutServices(graph: AppGraph) {
    graph.session.logout(false)
}
