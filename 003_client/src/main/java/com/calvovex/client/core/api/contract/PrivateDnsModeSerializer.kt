/*
 * Wraps PrivateDnsMode's generated serializer, entries and Unknown in LenientEnumSerializer.
 */
package com.calvovex.client.core.api.contract

object PrivateDnsModeSerializer : LenientEnumSerializer<PrivateDnsMode>(
    PrivateDnsMode.generatedSerializer(),
    PrivateDnsMode.entries,
    PrivateDnsMode.Unknown
)
