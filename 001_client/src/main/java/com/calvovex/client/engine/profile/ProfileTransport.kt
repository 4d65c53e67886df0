package com.calvovex.client.engine.profile

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * A single transport of a profile.
 *
 * [outbound] is the outbound object for THIS transport; [type] and
 * [serverPort] are read from it.
 */
@Serializable
data class ProfileTransport(
    val id: String,
    val name: String = id,
    val kind: String = "",
    val label: String? = null,
    val network: String = "tcp",
    val port: Int = 0,
    val `public`: Boolean = false,
    val rev: Int = 1,
    @SerialName("min_core_version") val minCoreVersion: String? = null,
    /** "outbounds" normally; "endpoints" when the transport lives in the endpoints section. */
    @SerialName("outbound_section") val outboundSection: String = "outbounds",
    val outbound: JsonObject,
) {
    val isUdp: Boolean get() = network == "udp"
    /**
     * Only the exact value "endpoints" matches; any other section counts as outbounds.
     */
    val isEndpoint: Boolean get() = outboundSection == "endpoints"
    /**
     * Empty when "type" is absent or JSON null.
     */
    val type: String get() = outbound["type"]?.jsonPrimitive?.contentOrNull ?: ""
    /**
     * Falls back to [port] when "server_port" is absent, null or not an integer; an object or
     * array there throws.
     */
    val serverPort: Int
        get() = outbound["server_port"]?.jsonPrimitive?.intOrNull ?: port
}
