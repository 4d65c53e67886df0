/*
 * Describes one serializable record holding an id, name, IPv4 and IPv6 address lists and transport
 * ids.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

/**
 * When decoding, host and location fall back to null if absent, but every other field must be
 * present.
 */
@Serializable
data class Entry(
    val id: String,
    val name: String,
    val host: String? = null,
    val `public`: Boolean,
    val ipv4: List<String>,
    val ipv6: List<String>,
    val transportIds: List<String>,
    val location: String? = null,
)
