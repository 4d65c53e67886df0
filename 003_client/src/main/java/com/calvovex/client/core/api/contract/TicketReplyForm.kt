/*
 * Ticket reply body: required text, optional report number and images.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Images serialize under the key "images[]".
 */
@Serializable
data class TicketReplyForm(
    val content: String,
    val reportNo: String? = null,
    @SerialName("images[]")
    val images: List<String>? = null,
)
