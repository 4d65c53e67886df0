package com.calvovex.client.engine

/**
 * Target and payload for a UDP round-trip check. The system property `calvovex.dev.udpProbe`
 * points the default target elsewhere (e.g. this machine, for runs that must stay on it).
 */
data class UdpProbe(
    val host: String = System.getProperty("calvovex.dev.udpProbe") ?: "1.1.1.1",
    val port: Int = 53,
    val payload: ByteArray? = null,
)
