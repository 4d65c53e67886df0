/*
 * Per-check settings; each has a default, and udp defaults to a fresh UdpProbe.
 */
package com.calvovex.client.engine

data class CheckOptions(
    val timeoutMs: Long? = null,
    val exitIpUrl: String? = null,
    val speedUrl: String? = null,
    val udp: UdpProbe? = UdpProbe(),
)
