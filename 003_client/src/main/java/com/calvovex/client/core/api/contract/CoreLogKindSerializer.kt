package com.calvovex.client.core.api.contract

/**
 * Wraps the generated serializer and passes all entries, with Unknown as the fallback entry.
 */
object CoreLogKindSerializer : LenientEnumSerializer<CoreLogKind>(
    generatedSerializer = CoreLogKind.generatedSerializer(),
    entries = CoreLogKind.entries,
    unknown = CoreLogKind.Unknown
)
