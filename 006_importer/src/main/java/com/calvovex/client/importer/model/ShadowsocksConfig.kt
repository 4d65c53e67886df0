/*
 * Holds Shadowsocks node settings; the password acts as the credential in node identity, and UDP
 * support stays unknown unless udp is true or udpOverTcp is set.
 */
package com.calvovex.client.importer.model

data class ShadowsocksConfig(
    override val server: String,
    override val port: Int,
    val method: String,
    val password: String,
    val plugin: String? = null,
    val pluginOpts: String? = null,
    val udp: Boolean? = null,
    val udpOverTcp: Boolean = false,
) : NodeConfig {
    override val protocol get() = Protocol.SHADOWSOCKS
    override val credential get() = password
}
