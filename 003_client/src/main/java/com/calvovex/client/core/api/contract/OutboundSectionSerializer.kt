/*
 * Wraps the generated enum serializer, passing all entries with Unknown as the fallback.
 */
package com.calvovex.client.core.api.contract

object OutboundSectionSerializer : LenientEnumSerializer<OutboundSection>(
    base = OutboundSection.generatedSerializer(),
    values = OutboundSection.entries,
    fallback = OutboundSection.Unknown,
)
