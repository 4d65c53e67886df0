/*
 * Builds on LenientEnumSerializer with the generated serializer, every entry and Unknown.
 */
package com.calvovex.client.core.api.contract

object CrashComponentSerializer : LenientEnumSerializer<CrashComponent>(
    CrashComponent.generatedSerializer(),
    CrashComponent.entries,
    CrashComponent.Unknown,
)
