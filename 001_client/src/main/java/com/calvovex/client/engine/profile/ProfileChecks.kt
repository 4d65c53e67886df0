/*
 * Describes a profile's check settings as JSON-mapped fields, with snake_case keys mapped to
 * camelCase properties.
 */
package com.calvovex.client.engine.profile

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys missing from the JSON decode to an empty string, null or
 * an empty list.
 */
@Serializable
data class ProfileChecks(
    @SerialName("exit_ip_url") val exitIpUrl: String = "",
    @SerialName("latency_url") val latencyUrl: String = "",
    @SerialName("speed_url") val speedUrl: String? = null,
    @SerialName("speed_bytes") val speedBytes: Long? = null,
    @SerialName("direct_probe_urls") val directProbeUrls: List<String> = emptyList(),
)
