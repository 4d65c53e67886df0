/*
 * Ticket states keyed by lowercase wire names, decoded and encoded through TicketStateSerializer
 * rather than the default enum serializer.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keeps generatedSerializer() available, which TicketStateSerializer wraps despite the custom
 * serializer override.
 */
@KeepGeneratedSerializer
@Serializable(with = TicketStateSerializer::class)
enum class TicketState {
    @SerialName("waiting") Waiting,
    @SerialName("replied") Replied,
    @SerialName("pending") Pending,
    @SerialName("completed") Completed,
    @SerialName("closed") Closed,
    @SerialName("unknown") Unknown,
}
