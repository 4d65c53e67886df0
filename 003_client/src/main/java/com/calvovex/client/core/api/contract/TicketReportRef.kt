/*
 * Serializable reference to a ticket report by its number, with an optional short summary.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

@Serializable
data class TicketReportRef(
    val reportNo: String,
    val summaryShort: String? = null,
)
