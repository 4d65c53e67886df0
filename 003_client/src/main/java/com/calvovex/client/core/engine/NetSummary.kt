package com.calvovex.client.core.engine

/** A point-in-time summary of the current network. */
data class NetSummary(
    val type: String,
    val isp: String? = null,
    val region: String? = null,
    val ipv6Ok: Boolean? = null,
    val online: Boolean = true,
)
