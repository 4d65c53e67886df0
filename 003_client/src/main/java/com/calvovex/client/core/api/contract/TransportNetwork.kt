/*
 * Enumerates transport networks for API contracts, with lowercase wire names, encoded by
 * TransportNetworkSerializer.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keeps generatedSerializer() available even though the custom serializer replaces the default
 * one.
 */
@KeepGeneratedSerializer
@Serializable(with = TransportNetworkSerializer::class)
enum class TransportNetwork {
    @SerialName("tcp") Tcp,
    @SerialName("udp") Udp,
    @SerialName("unknown") Unknown,
}
