/*
 * IP family enum with lowercase wire names, serialized through IpFamilySerializer.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keeps generatedSerializer() available for IpFamilySerializer to wrap.
 */
@KeepGeneratedSerializer
@Serializable(with = IpFamilySerializer::class)
enum class IpFamily {
    @SerialName("ipv4") Ipv4,
    @SerialName("ipv6") Ipv6,
    @SerialName("unknown") Unknown,
}
