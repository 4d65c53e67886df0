package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

/**
 * The `/ip` reply: the caller's public address; the rest may be absent.
 */
@Serializable
data class IpInfo(
    val ip: String,
    val isp: String? = null,
    val region: String? = null,
    val city: String? = null,
    val countryCode: String? = null,
    val asn: Int? = null,
)
