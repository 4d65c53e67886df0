/*
 * Serializable pair of integer ticket counts, open and closed.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

@Serializable
data class TicketCounts(
    val open: Int,
    val closed: Int,
)
