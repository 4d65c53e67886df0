/*
 * Wraps ProfileSource's generated serializer in LenientEnumSerializer, passing all entries and
 * Unknown as the fallback.
 */
package com.calvovex.client.core.api.contract

object ProfileSourceSerializer : LenientEnumSerializer<ProfileSource>(
    base = ProfileSource.generatedSerializer(),
    values = ProfileSource.entries,
    fallback = ProfileSource.Unknown,
)
