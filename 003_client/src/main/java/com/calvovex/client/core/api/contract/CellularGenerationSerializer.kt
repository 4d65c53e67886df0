package com.calvovex.client.core.api.contract

/**
 * Lenient [CellularGeneration] serializer. Use [CellularGeneration.serializer].
 */
internal object CellularGenerationSerializer : LenientEnumSerializer<CellularGeneration>(
    CellularGeneration.generatedSerializer(),
    CellularGeneration.entries,
    CellularGeneration.Unknown,
)
