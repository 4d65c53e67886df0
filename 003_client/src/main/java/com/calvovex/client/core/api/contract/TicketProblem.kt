/*
 * Lists the ticket problem categories, each with the lowercase name used on the wire.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * KeepGeneratedSerializer keeps generatedSerializer() available, which TicketProblemSerializer
 * wraps even though it replaces it as the declared serializer.
 */
@KeepGeneratedSerializer
@Serializable(with = TicketProblemSerializer::class)
enum class TicketProblem {
    @SerialName("cannot_connect") CannotConnect,
    @SerialName("slow") Slow,
    @SerialName("unstable") Unstable,
    @SerialName("wrong_region") WrongRegion,
    @SerialName("other") Other,
    @SerialName("unknown") Unknown
}
