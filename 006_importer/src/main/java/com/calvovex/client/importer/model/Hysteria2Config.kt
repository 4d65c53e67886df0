package com.calvovex.client.importer.model

/**
 * hysteria2: authentication is a single shared password; optional port-range
 * hopping, obfuscation password and bandwidth hints.
 */
data class Hysteria2Config(
    override val server: String,
    override val port: Int,
    val password: String,
    val ports: List<PortRange> = emptyList(), // additional port ranges to hop across
    val hopIntervalSeconds: Int? = null, // hop interval in seconds; null when not set
    val obfsPassword: String? = null, // obfuscation password; null when not set
    val upMbps: Int? = null, // null when not provided
    val downMbps: Int? = null,
    val tls: TlsSettings = TlsSettings(),
) : NodeConfig {
    override val protocol: Protocol get() = Protocol.HYSTERIA2
    /**
     * Credential is the password exactly as given. Nothing here rejects an empty password.
     */
    override val credential: String get() = password
}
