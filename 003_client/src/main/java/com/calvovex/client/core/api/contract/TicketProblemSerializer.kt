/*
 * Builds a LenientEnumSerializer from the generated TicketProblem serializer, all entries, and
 * Unknown.
 */
package com.calvovex.client.core.api.contract

object TicketProblemSerializer : LenientEnumSerializer<TicketProblem>(
    TicketProblem.generatedSerializer(),
    TicketProblem.entries,
    TicketProblem.Unknown
)
