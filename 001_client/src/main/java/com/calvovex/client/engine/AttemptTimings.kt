package com.calvovex.client.engine

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Sub-phase timings: each `*_ms` is the milliseconds spent in that phase, absent
 * when the phase didn't run.
 */
@Serializable
data class AttemptTimings(
    @SerialName("tcp_connect_ms") val tcpConnectMs: Long? = null,
    @SerialName("udp_handshake_ms") val udpHandshakeMs: Long? = null,
    @SerialName("tls_handshake_ms") val tlsHandshakeMs: Long? = null,
    @SerialName("auth_ms") val authMs: Long? = null,
    @SerialName("first_byte_ms") val firstByteMs: Long? = null,
)
