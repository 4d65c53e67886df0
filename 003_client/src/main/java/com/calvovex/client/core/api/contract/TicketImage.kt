/*
 * Serializable image URL with optional dimensions that default to null when omitted.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

@Serializable
data class TicketImage(
    val url: String,
    val width: Int? = null,
    val height: Int? = null,
)
