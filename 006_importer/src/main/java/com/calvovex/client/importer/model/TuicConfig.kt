/*
 * Holds one TUIC node's settings behind NodeConfig, with the protocol fixed to TUIC.
 */
package com.calvovex.client.importer.model

/** TUIC configuration. */
data class TuicConfig(
    override val server: String,
    override val port: Int,
    val uuid: String,
    val password: String,
    val congestionControl: String? = null,
    val udpRelayMode: String? = null,
    val zeroRtt: Boolean = false,
    val heartbeatSeconds: Int? = null,
    val tls: TlsSettings = TlsSettings(),
) : NodeConfig {

    override val protocol: Protocol get() = Protocol.TUIC

    /**
     * The lowercased uuid and the unchanged password are joined by a colon, so ABC and pw give
     * abc:pw.
     */
    override val credential: String get() = "${uuid.lowercase()}:${password}"
}
