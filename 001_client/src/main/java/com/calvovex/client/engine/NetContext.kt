package com.calvovex.client.engine

/**
 * 로컬 네트워크 컨텍스트.
 */
data class NetContext(
    val online: Boolean = true,
    val publicIp: String? = null,
    val country: String? = null,
    val asn: Long? = null,
    val ipv6Ok: Boolean = false,
)
