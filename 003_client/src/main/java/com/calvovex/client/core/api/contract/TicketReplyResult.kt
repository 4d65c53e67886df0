/*
 * Result of a ticket reply: a message, a ticket state and a state label string.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

/**
 * The state is read and written with TicketStateSerializer instead of the default encoding.
 */
@Serializable
data class TicketReplyResult(
    val message: TicketMessage,
    @Serializable(with = TicketStateSerializer::class)
    val state: TicketState,
    val stateLabel: String,
)
