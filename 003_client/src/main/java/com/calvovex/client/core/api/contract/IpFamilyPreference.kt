/*
 * IP family preference enum with snake_case wire names, serialized through
 * IpFamilyPreferenceSerializer.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keeps generatedSerializer() available for IpFamilyPreferenceSerializer to wrap.
 */
@KeepGeneratedSerializer
@Serializable(with = IpFamilyPreferenceSerializer::class)
enum class IpFamilyPreference {
    @SerialName("prefer_ipv4") PreferIpv4,
    @SerialName("prefer_ipv6") PreferIpv6,
    @SerialName("ipv4_only") Ipv4Only,
    /**
     * Handed to IpFamilyPreferenceSerializer alongside the full entry list.
     */
    @SerialName("unknown") Unknown,
}
