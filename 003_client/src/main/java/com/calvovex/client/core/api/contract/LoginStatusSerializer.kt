/*
 * Builds LoginStatus's serializer from its generated serializer, every entry, and Unknown as
 * fallback.
 */
package com.calvovex.client.core.api.contract

internal object LoginStatusSerializer : LenientEnumSerializer<LoginStatus>(
    base = LoginStatus.generatedSerializer(),
    values = LoginStatus.entries,
    fallback = LoginStatus.Unknown,
)
