package com.calvovex.client.core.diag

/** Public IP address of the device with its provider and location details. */
data class PublicNetwork(
    val ip: String,
    val isp: String? = null,
    val region: String? = null,
    val city: String? = null,
    val countryCode: String? = null,
    val asn: Int? = null,
)
