package com.calvovex.client.core.api.contract

/** Leaf serializer. Unrecognized → [DataSaver.Unknown]. */
object DataSaverSerializer : LenientEnumSerializer<DataSaver>(
    DataSaver.generatedSerializer(),
    DataSaver.entries,
    DataSaver.Unknown,
)
