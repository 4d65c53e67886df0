/*
 * Defines the private DNS modes, each encoded as the lowercase string in its SerialName.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * KeepGeneratedSerializer keeps generatedSerializer() callable so PrivateDnsModeSerializer can
 * wrap it.
 */
@OptIn(ExperimentalSerializationApi::class)
@KeepGeneratedSerializer
@Serializable(with = PrivateDnsModeSerializer::class)
enum class PrivateDnsMode {
    @SerialName("off") Off,
    @SerialName("auto") Auto,
    @SerialName("hostname") Hostname,
    @SerialName("unknown") Unknown,
}
