package com.calvovex.client

import com.calvovex.client.core.session.SessionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Drives data fetched behind auth off session changes, and clears it on sign-out. */
internal class SessionWatcher(private val graph: AppGraph) {
  suspend fun run(scope: CoroutineScope): Nothing = graph.session.state.collect { st ->
    when (st) {
      // Loading neither clears data nor starts fetches.
      SessionState.Loading -> Unit
      SessionState.SignedOut -> {
        // Cutting the session also cuts the link in use and the account-scoped data.
        graph.connection.disconnect()
        graph.services.clear()
        graph.tickets.clear()
      }
      is SessionState.SignedIn -> {
        // Each fetch runs in its own job in the given scope, so collection moves on at once.
        scope.launch {
          // Prefetch missing service data only when the shared run reports true.
          if (graph.servicesOnce.run()) graph.services.prefetchMissing()
        }
        scope.launch { graph.ticketsOnce.run() }
        scope.launch { graph.syncClock() }
        graph.uploader.kick()
      }
    }
  }
}
