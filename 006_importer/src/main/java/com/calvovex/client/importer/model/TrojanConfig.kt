package com.calvovex.client.importer.model

/** Trojan configuration. TLS is always on, so [tls] is never null. */
data class TrojanConfig(
    override val server: String,
    override val port: Int,
    val password: String,
    val tls: TlsSettings = TlsSettings(),
    val transport: Transport? = null,
) : NodeConfig {
    override val protocol: Protocol get() = Protocol.TROJAN
    override val credential: String get() = password
}
