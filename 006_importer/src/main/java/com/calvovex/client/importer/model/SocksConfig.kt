/*
 * Describes a SOCKS proxy node through the shared NodeConfig properties, with protocol fixed to
 * SOCKS.
 */
package com.calvovex.client.importer.model

data class SocksConfig(
    override val server: String,
    override val port: Int,
    val username: String? = null,
    val password: String? = null,
    val version: String = "5",
    val udp: Boolean? = null
) : NodeConfig {
    override val protocol get() = Protocol.SOCKS
    /**
     * Only the username feeds the credential, and a missing one becomes an empty string rather
     * than null.
     */
    override val credential get() = username ?: ""
}
