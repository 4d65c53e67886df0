/*
 * Serializable enum of phases, each with a snake_case wire name set by SerialName, encoded and
 * decoded through PhaseSerializer.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * KeepGeneratedSerializer keeps the plugin-made serializer reachable as generatedSerializer(),
 * which PhaseSerializer takes as its base while being the declared serializer.
 */
@KeepGeneratedSerializer
@Serializable(with = PhaseSerializer::class)
enum class Phase {
    @SerialName("resolve") Resolve,
    @SerialName("tcp_connect") TcpConnect,
    @SerialName("udp_handshake") UdpHandshake,
    @SerialName("tls_handshake") TlsHandshake,
    @SerialName("auth") Auth,
    @SerialName("first_byte") FirstByte,
    @SerialName("verify_exit") VerifyExit,
    /**
     * Unknown is the value PhaseSerializer supplies as its fallback.
     */
    @SerialName("unknown") Unknown,
}
