/*
 * Ticket groups with lowercase wire names. The enum keeps its generated serializer so that
 * TicketGroupSerializer can wrap it and use Unknown as the fallback.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Ticket filter group. Unrecognized values decode as [Unknown]. */
@KeepGeneratedSerializer
@Serializable(with = TicketGroupSerializer::class)
enum class TicketGroup {
    @SerialName("open") Open,
    @SerialName("closed") Closed,

    @SerialName("unknown") Unknown,
}
