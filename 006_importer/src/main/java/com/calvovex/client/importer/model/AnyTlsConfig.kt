/*
 * Holds one AnyTLS node's connection settings as a NodeConfig; the protocol is fixed to ANYTLS and
 * the password serves as the credential.
 */
package com.calvovex.client.importer.model

data class AnyTlsConfig(
    override val server: String,
    override val port: Int,
    val password: String,
    val tls: TlsSettings = TlsSettings(),
    val idleSessionCheckSeconds: Int? = null,
    val idleSessionTimeoutSeconds: Int? = null,
    val minIdleSession: Int? = null
) : NodeConfig {
    override val protocol: Protocol get() = Protocol.ANYTLS
    override val credential get() = password
}
