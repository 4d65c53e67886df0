package com.calvovex.client.engine.profile

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One profile entry.
 *
 * Field names mirror the JSON keys (host/public/ipv4/transport_ids/…); `name` falls back to `id`.
 */
@Serializable
data class ProfileEntry(
    val id: String,
    val name: String = id,
    val host: String? = null,
    val `public`: Boolean = false,
    val ipv4: List<String> = emptyList(),
    val ipv6: List<String> = emptyList(),
    @SerialName("transport_ids") val transportIds: List<String> = emptyList(),
    val location: String? = null,
)
