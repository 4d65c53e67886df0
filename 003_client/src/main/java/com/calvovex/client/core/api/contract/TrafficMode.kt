/*
 * Declares the traffic modes with their lowercase JSON names.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keeps generatedSerializer() available for TrafficModeSerializer despite the custom serializer.
 */
@KeepGeneratedSerializer
@Serializable(with = TrafficModeSerializer::class)
enum class TrafficMode {
    @SerialName("monthly") Monthly,
    @SerialName("prepaid") Prepaid,
    @SerialName("unknown") Unknown,
}
