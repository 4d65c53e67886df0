/*
 * Holds one WireGuard node's settings and presents them through NodeConfig with a fixed protocol.
 */
package com.calvovex.client.importer.model

data class WireGuardConfig(
    override val server: String,
    override val port: Int,
    val privateKey: String,
    val peerPublicKey: String,
    val preSharedKey: String? = null,
    val localAddresses: List<String> = emptyList(),
    val reserved: List<Int> = emptyList(),
    val mtu: Int? = null,
) : NodeConfig {
    override val protocol: Protocol get() = Protocol.WIREGUARD
    /**
     * The peer's public key, not the private key, is exposed as the credential.
     */
    override val credential: String get() = peerPublicKey
}
