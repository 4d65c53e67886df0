/*
 * Describes one transport decoded from JSON, keeping its outbound as an untyped JsonObject.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * The outboundSection field defaults to Outbounds when the JSON omits it.
 */
@Serializable
data class Transport(
    val id: String,
    val name: String,
    val kind: String,
    val label: String? = null,
    val network: TransportNetwork,
    val port: Int,
    val public: Boolean,
    val rev: Int,
    val minCoreVersion: String? = null,
    val outboundSection: OutboundSection = OutboundSection.Outbounds,
    val outbound: JsonObject,
)
