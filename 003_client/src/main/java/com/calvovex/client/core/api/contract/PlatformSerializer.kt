/*
 * Combines Platform's generated serializer, its full entry list, and Unknown as the fallback
 * value.
 */
package com.calvovex.client.core.api.contract

object PlatformSerializer : LenientEnumSerializer<Platform>(
    base = Platform.generatedSerializer(),
    values = Platform.entries,
    fallback = Platform.Unknown,
)
