/*
 * Holds one VLESS node's settings behind NodeConfig, with optional fields null when absent.
 */
package com.calvovex.client.importer.model

/** VLESS configuration. */
data class VlessConfig(
    override val server: String,
    override val port: Int,
    val uuid: String,
    val flow: String? = null,
    val tls: TlsSettings? = null,
    val transport: Transport? = null,
    val packetEncoding: String? = null,
) : NodeConfig {

    override val protocol: Protocol get() = Protocol.VLESS

    /**
     * The credential is only the uuid, lowercased.
     */
    override val credential: String get() = uuid.lowercase()
}
