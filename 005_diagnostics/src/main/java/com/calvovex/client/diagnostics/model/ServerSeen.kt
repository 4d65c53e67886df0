package com.calvovex.client.diagnostics.model

import kotlinx.serialization.Serializable

/**
 * Where the server saw the reporter; only ip and basis lack defaults.
 * basis: "this_request", "same_network" or "unknown".
 */
@Serializable
data class ServerSeen(
    val ip: String?,
    val countryCode: String? = null,
    val region: String? = null,
    val city: String? = null,
    val isp: String? = null,
    val asn: Long? = null,
    val basis: String,
)
