package com.calvovex.client.engine.select

/** 探测目标 */
data class ProbeTarget(
    val tag: String,
    val address: String?,
    val port: Int,
    val network: String,   // "tcp" / "udp"
)
