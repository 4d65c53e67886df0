/*
 * Builds PushProvider's serializer from its generated serializer, every entry, and Unknown.
 */
package com.calvovex.client.core.api.contract

object PushProviderSerializer : LenientEnumSerializer<PushProvider>(
    PushProvider.generatedSerializer(),
    PushProvider.entries,
    PushProvider.Unknown,
)
