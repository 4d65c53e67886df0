package com.calvovex.client.core.api.contract

import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Cellular network generation.
 */
@KeepGeneratedSerializer
@Serializable(with = CellularGenerationSerializer::class)
enum class CellularGeneration {
    /**
     * Payloads carry these lowercase names, not the constant names. Editing one makes previously
     * valid values decode as Unknown.
     */
    @SerialName("2g")
    G2,
    @SerialName("3g")
    G3,
    @SerialName("4g")
    G4,
    @SerialName("5g")
    G5,

    /**
     * Sentinel for unrecognized wire values. [CellularGenerationSerializer] maps an unknown
     * value to this constant instead of throwing during deserialization.
     */
    @SerialName("unknown")
    Unknown,
}
