/*
 * Holds an HTTP node's settings as a NodeConfig, with optional login, TLS and headers.
 */
package com.calvovex.client.importer.model

data class HttpConfig(
    override val server: String,
    override val port: Int,
    val username: String? = null,
    val password: String? = null,
    val tls: TlsSettings? = null,
    val headers: Map<String, String> = emptyMap()
) : NodeConfig {
    override val protocol: Protocol get() = Protocol.HTTP
    /**
     * Without a username the credential is an empty string, not null; the password is never used
     * here.
     */
    override val credential get() = username ?: ""
}
