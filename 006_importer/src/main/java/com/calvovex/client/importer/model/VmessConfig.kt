/*
 * Holds one VMess node's settings behind NodeConfig, defaulting alterId to 0, cipher to auto and
 * authenticatedLength to true when not given.
 */
package com.calvovex.client.importer.model

/** VMess configuration. */
data class VmessConfig(
    override val server: String,
    override val port: Int,
    val uuid: String,
    val alterId: Int = 0,
    val cipher: String = "auto",
    val tls: TlsSettings? = null,
    val transport: Transport? = null,
    val packetEncoding: String? = null,
    val globalPadding: Boolean = false,
    val authenticatedLength: Boolean = true,
) : NodeConfig {

    override val protocol: Protocol get() = Protocol.VMESS

    /**
     * Only the lowercased uuid; alterId and cipher are left out.
     */
    override val credential: String get() = uuid.lowercase()
}
