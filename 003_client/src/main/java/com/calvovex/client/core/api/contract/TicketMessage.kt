/*
 * Holds one decoded message of a ticket thread; images and report become null when the payload
 * leaves them out.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

@Serializable
data class TicketMessage(
    val id: Long,
    val author: TicketAuthor,
    val authorLabel: String,
    val createdAt: String,
    val createdDisplay: String,
    val content: String,
    val images: List<TicketImage>? = null,
    val report: TicketReportRef? = null,
)
