package com.calvovex.client.feature.config.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Persisted, parsed node. The full sing-box [outbound] object is stored verbatim.
 * [subId] is non-null for nodes owned by a subscription.
 */
@Serializable
data class NodeRecord(
    val id: String,
    val name: String,
    val outbound: JsonObject,
    /** Shadowsocks/SOCKS `udp` flag; null otherwise. */
    val udp: Boolean? = null,
    val subId: String? = null,
    val addedAt: Long = 0L,
)
