package com.calvovex.client.core.api.contract

/**
 * Wraps Phase's generated serializer and all entries, with Phase.Unknown as fallback.
 */
object PhaseSerializer : LenientEnumSerializer<Phase>(
    generatedSerializer = Phase.generatedSerializer(),
    values = Phase.entries,
    fallback = Phase.Unknown,
)
