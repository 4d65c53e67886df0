package com.calvovex.client.importer.model

/**
 * hysteria (v1): authentication is an optional auth string; optional port
 * ranges, obfuscation and bandwidth settings.
 */
data class HysteriaConfig(
    override val server: String,
    override val port: Int,
    val auth: String? = null,
    val ports: List<PortRange> = emptyList(),
    val obfs: String? = null,
    val upMbps: Int = DEFAULT_MBPS, // defaults to DEFAULT_MBPS when not given
    val downMbps: Int = DEFAULT_MBPS,
    val tls: TlsSettings = TlsSettings(),
) : NodeConfig {
    override val protocol: Protocol get() = Protocol.HYSTERIA
    /**
     * Auth is optional in v1, so a missing auth becomes an empty credential. Missing and empty
     * auth look the same to callers.
     */
    override val credential: String get() = auth ?: ""

    companion object {
        /**
         * Shared default for both upMbps and downMbps.
         */
        const val DEFAULT_MBPS = 50
    }
}
