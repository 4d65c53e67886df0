/*
 * Holds one ticket's full detail for kotlinx.serialization, decoding state, group and problem
 * through custom serializers and leaving the optional fields null when absent.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

/**
 * Fields with no default, such as hasReport, canReply and messages, must appear in the input, or
 * decoding fails with a missing-field error.
 */
@Serializable
data class TicketDetail(
    val id: Long,
    val number: String,
    val subject: String,
    @Serializable(with = TicketStateSerializer::class)
    val state: TicketState,
    val stateLabel: String,
    @Serializable(with = TicketGroupSerializer::class)
    val group: TicketGroup,
    val typeLabel: String? = null,
    val service: TicketServiceRef? = null,
    val hasReport: Boolean,
    val unread: Boolean,
    val canReply: Boolean,
    val updatedAt: String,
    val updatedDisplay: String,
    @Serializable(with = TicketProblemSerializer::class)
    val problem: TicketProblem? = null,
    val problemLabel: String? = null,
    val createdAt: String,
    val createdDisplay: String,
    val messages: List<TicketMessage>,
)
