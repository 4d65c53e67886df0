/*
 * Holds one response's ticket summaries with their list metadata, decoded through
 * kotlinx.serialization.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

@Serializable
data class TicketListResponse(
    val data: List<TicketSummary>,
    val meta: TicketListMeta,
)
