package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

/** A support-ticket summary. */
@Serializable
data class TicketSummary(
    val id: Long,
    val number: String,
    val subject: String,
    val state: TicketState,
    val stateLabel: String,
    val group: TicketGroup,
    val typeLabel: String? = null,
    /** The ticket's service; null when there is none. */
    val service: TicketServiceRef? = null,
    val hasReport: Boolean,
    val unread: Boolean,
    /** Whether a reply to the ticket is allowed. */
    val canReply: Boolean,
    /** Timestamp of the last update. */
    val updatedAt: String,
    /** Display form of [updatedAt]. */
    val updatedDisplay: String,
)
