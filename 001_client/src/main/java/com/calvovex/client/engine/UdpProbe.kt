package com.calvovex.client.engine

/** Target and payload for a UDP round-trip check. */
data class UdpProbe(
    val host: String = "1.1.1.1",
    val port: Int = 53,
    val payload: ByteArray? = null,
)
