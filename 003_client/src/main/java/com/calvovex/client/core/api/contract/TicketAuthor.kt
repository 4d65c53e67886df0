package com.calvovex.client.core.api.contract

import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Author of a ticket entry. Unknown is the lenient fallback for unrecognised values.
@KeepGeneratedSerializer
@Serializable(with = TicketAuthorSerializer::class)
enum class TicketAuthor {
    /**
     * The SerialName strings are the wire values; renaming constants leaves encoding unchanged.
     */
    @SerialName("customer")
    Customer,

    @SerialName("operator")
    Operator,

    /**
     * Keep this constant; the serializer falls back to it.
     */
    @SerialName("unknown")
    Unknown,
}
