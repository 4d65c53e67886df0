/*
 * Serializable address with optional location and network details plus a basis; every field except
 * ip and basis defaults to null.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

@Serializable
data class ServerSeen(
    val ip: String?,
    val countryCode: String? = null,
    val region: String? = null,
    val city: String? = null,
    val isp: String? = null,
    val asn: Long? = null,
    val basis: ServerSeenBasis,
)
