/*
 * Builds the Phase serializer from the generated one, every entry, and Unknown as the fallback
 * value.
 */
package com.calvovex.client.core.api.contract

object PhaseSerializer : LenientEnumSerializer<Phase>(
    base = Phase.generatedSerializer(),
    values = Phase.entries,
    fallback = Phase.Unknown,
)
