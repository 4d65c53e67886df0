package com.calvovex.client.core.api.contract

/** Wraps the generated serializer, with [PushType.Unknown] as the fallback value. */
internal object PushTypeSerializer : LenientEnumSerializer<PushType>(PushType.generatedSerializer(), PushType.entries, PushType.Unknown)
