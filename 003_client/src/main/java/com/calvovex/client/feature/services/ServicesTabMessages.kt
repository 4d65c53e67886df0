package com.calvovex.client.feature.services

import com.calvovex.client.AppGraph
import com.calvovex.client.core.nav.AppNav

// Shows each connection message as a snackbar.
suspend fun collectServicesMessages(graph: AppGraph, nav: AppNav) {
    // Suspends for as long as the messages flow keeps emitting.
    graph.connection.messages.collect(ServicesTabSnackCollector(nav))
}
