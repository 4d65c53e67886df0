/*
 * Builds TicketGroup's lenient serializer from its generated serializer, its entries, and Unknown
 * as the fallback.
 */
package com.calvovex.client.core.api.contract

object TicketGroupSerializer : LenientEnumSerializer<TicketGroup>(
    TicketGroup.generatedSerializer(), TicketGroup.entries, TicketGroup.Unknown,
)
