/*
 * Keeps the open and closed ticket lists, counts, unread total, reply SLA text and last error as
 * read-only state flows filled from ClientApi. refresh loads the open group, and the closed group
 * only when asked; an ApiException stores its message and keeps whatever was already set. clear
 * returns everything to its initial state.
 */
package com.calvovex.client.core.session

import com.calvovex.client.core.api.ApiException
import com.calvovex.client.core.api.ClientApi
import com.calvovex.client.core.api.contract.TicketCounts
import com.calvovex.client.core.api.contract.TicketGroup
import com.calvovex.client.core.api.contract.TicketSummary
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class TicketsRepository(private val api: ClientApi) {
    /**
     * Null until the first successful refresh and again after clear, so it can be told apart from
     * an empty list.
     */
    private val _tickets = MutableStateFlow<List<TicketSummary>?>(null)
    val tickets: StateFlow<List<TicketSummary>?> = _tickets.asStateFlow()

    /**
     * Filled only by refresh(withClosed = true); other refreshes keep its earlier value.
     */
    private val _closed = MutableStateFlow<List<TicketSummary>?>(null)
    val closed: StateFlow<List<TicketSummary>?> = _closed.asStateFlow()

    private val _counts = MutableStateFlow<TicketCounts?>(null)
    val counts: StateFlow<TicketCounts?> = _counts.asStateFlow()

    private val _unread = MutableStateFlow(0)
    val unread: StateFlow<Int> = _unread.asStateFlow()

    private val _replySla = MutableStateFlow<String?>(null)
    val replySla: StateFlow<String?> = _replySla.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    suspend fun refresh(withClosed: Boolean = false) {
        try {
            val open = api.tickets(TicketGroup.Open)
            _tickets.value = open.data
            _counts.value = open.meta.counts
            // Count unread tickets locally when the server does not report a total
            _unread.value = open.meta.unreadCount ?: open.data.count { it.unread }
            _replySla.value = open.meta.replySla
            // Closed tickets are fetched after the open ones are stored, so a failure here still
            // keeps the new open data, counts and unread total.
            if (withClosed) {
                val closed = api.tickets(TicketGroup.Closed)
                _closed.value = closed.data
            }
            // Reached only when every requested fetch succeeds, so an earlier error stays visible
            // until then.
            _error.value = null
        } catch (e: ApiException) {
            _error.value = e.message
        }
    }

    fun clear() {
        _tickets.value = null
        _closed.value = null
        _counts.value = null
        // Unread resets to zero rather than null because its flow is non-nullable.
        _unread.value = 0
        _replySla.value = null
        _error.value = null
    }
}
