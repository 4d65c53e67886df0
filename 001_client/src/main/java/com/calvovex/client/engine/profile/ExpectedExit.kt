/*
 * Describes expected exit addresses, decoded with kotlinx.serialization, where any field missing
 * from the input falls back to its default.
 */
package com.calvovex.client.engine.profile

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ExpectedExit(
    val ipv4: List<String> = emptyList(),
    val ipv6: List<String> = emptyList(),
    val label: String? = null,
    @SerialName("on_mismatch") val onMismatch: String = "fail",
) {
    /**
     * Built anew on each read, with IPv4 entries first, then IPv6, and duplicates kept.
     */
    val all: List<String> get() = ipv4 + ipv6
}
