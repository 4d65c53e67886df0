/*
 * Builds NetworkType's serializer from its generated serializer, every entry, and Unknown as
 * fallback.
 */
package com.calvovex.client.core.api.contract

internal object NetworkTypeSerializer : LenientEnumSerializer<NetworkType>(
    base = NetworkType.generatedSerializer(),
    values = NetworkType.entries,
    fallback = NetworkType.Unknown,
)
