/*
 * Serializable holder for prefilled new-ticket values; every field defaults to null, so callers
 * may supply any subset.
 */
package com.calvovex.client.core.nav

import kotlinx.serialization.Serializable

@Serializable
data class TicketNewRoute(
    val serviceId: String? = null,
    val reportNo: String? = null,
    val problem: String? = null,
    val title: String? = null,
    val note: String? = null,
)
