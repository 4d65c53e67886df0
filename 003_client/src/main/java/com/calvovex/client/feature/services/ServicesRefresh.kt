package com.calvovex.client.feature.services

import com.calvovex.client.AppGraph
import com.calvovex.client.core.nav.AppNav

// Reports the refresh error as a snackbar when services are already loaded.
suspend fun refreshServices(graph: AppGraph, nav: AppNav) {
    val result = graph.services.refresh()
    // Null result counts as failure; with services still null, nothing is snacked.
    if (result == null && graph.services.services.value != null) {
        graph.services.error.value?.let(nav::snack)
    }
}
