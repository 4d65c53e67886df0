package com.calvovex.client.importer.subscription

/**
 * A local proxy to route a fetch through.
 */
data class ProxyAddress(
    val host: String,
    val port: Int,
    val kind: Kind = Kind.Socks,
) {
    /**
     * Proxy protocol; the constructor defaults to Socks when no kind is given.
     */
    enum class Kind { Http, Socks }
}
