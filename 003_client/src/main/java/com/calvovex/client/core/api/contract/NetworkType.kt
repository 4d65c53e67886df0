/*
 * Lists connection kinds with lowercase wire names set by @SerialName, encoded through
 * NetworkTypeSerializer, while @KeepGeneratedSerializer keeps generatedSerializer() available for
 * that wrapper.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@OptIn(ExperimentalSerializationApi::class)
@KeepGeneratedSerializer
@Serializable(with = NetworkTypeSerializer::class)
enum class NetworkType {
    @SerialName("wifi") Wifi,
    @SerialName("cellular") Cellular,
    @SerialName("ethernet") Ethernet,
    @SerialName("other") Other,
    @SerialName("none") None,
    /**
     * Unknown is the entry NetworkTypeSerializer passes as its fallback, separate from None.
     */
    @SerialName("unknown") Unknown,
}
