/*
 * Wraps TicketAuthor's generated serializer, all its entries and the Unknown fallback in
 * LenientEnumSerializer.
 */
package com.calvovex.client.core.api.contract

object TicketAuthorSerializer : LenientEnumSerializer<TicketAuthor>(
    TicketAuthor.generatedSerializer(),
    TicketAuthor.entries,
    TicketAuthor.Unknown,
)
