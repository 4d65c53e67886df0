package com.calvovex.client

import com.calvovex.client.core.api.contract.AppConfig
import com.calvovex.client.core.api.contract.NotificationSettings
import com.calvovex.client.core.api.contract.ServiceSummary
import com.calvovex.client.core.api.contract.TicketSummary
import com.calvovex.client.core.notify.CheckSource
import com.calvovex.client.core.session.SessionState
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

/**
 * [CheckSource] backed by [AppGraph]: a 5s [SessionState] gate, a 60s cache-or-refetch of the
 * services and tickets snapshots, and plain delegation to the API for config and notification
 * settings.
 */
class AppGraphCheckSource(private val graph: AppGraph) : CheckSource {

    override suspend fun signedIn(): Boolean {
        // Waits at most 5,000 ms for a non-Loading state. A timeout yields null, which counts as
        // signed out, as does any state other than SignedIn.
        val state = withTimeoutOrNull(SESSION_WAIT_MS) { graph.session.state.first { it !is SessionState.Loading } }
        return state is SessionState.SignedIn
    }

    override suspend fun appConfig(): AppConfig = graph.api.appConfig()
    override suspend fun notificationSettings(): NotificationSettings = graph.api.notificationSettings()

    /**
     * Services snapshot via [graph.servicesOnce]: reuse the cached list when it is fresh within 60s,
     * else run a refresh and read the store again; throws when nothing is available.
     */
    override suspend fun services(): List<ServiceSummary> {
        // The cached list is kept only when servicesOnce reports freshness within 60,000 ms. A
        // null store or a stale run falls through to a refresh.
        val cached = graph.services.services.value?.takeIf {
            graph.servicesOnce.freshWithin(FRESH_LIST_MS)
        }
        // A failed run, or a run that leaves the store null, ends in error("services"). An empty
        // list is returned without throwing.
        val fresh = cached ?: (if (graph.servicesOnce.run()) graph.services.services.value else null)
            ?: error("services")
        // Entries whose dto is null are dropped.
        return fresh.mapNotNull { it.dto }
    }

    /**
     * Open support tickets via [graph.ticketsOnce]: reuse the cached [graph.tickets] list when it is
     * fresh within 60s, else run a refresh and read the store again. Like [services], it throws
     * when nothing is available; an empty list is returned as is.
     */
    override suspend fun openTickets(): List<TicketSummary> {
        val cached = graph.tickets.tickets.value?.takeIf {
            graph.ticketsOnce.freshWithin(FRESH_LIST_MS)
        }
        // Uses the same gate as services, and a miss throws error("tickets").
        val fresh = cached ?: (if (graph.ticketsOnce.run()) graph.tickets.tickets.value else null)
            ?: error("tickets")
        return fresh
    }

}
