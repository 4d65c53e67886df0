/*
 * Serializer for CoreLogKind that wraps the generated serializer and all its entries, with Unknown
 * given as the fallback.
 */
package com.calvovex.client.core.api.contract

object CoreLogKindSerializer : LenientEnumSerializer<CoreLogKind>(
    base = CoreLogKind.generatedSerializer(),
    values = CoreLogKind.entries,
    fallback = CoreLogKind.Unknown
)
