package com.calvovex.client.core.api.contract

/**
 * Lenient [ChangeActor] serializer. Use [ChangeActor.serializer].
 */
internal object ChangeActorSerializer : LenientEnumSerializer<ChangeActor>(
    ChangeActor.generatedSerializer(),
    ChangeActor.entries,
    ChangeActor.Unknown,
)
