package com.calvovex.client

/**
 * Defers VPN preparation to the flavor's `prepareVpn`; used as the `prepareVpn` callback of
 * `ConnectionController` (graph.connection).
 */
class AppGraphConnection(private val graph: AppGraph) : suspend () -> Boolean {
    /**
     * The flavor's result is returned as is, with the graph passed in.
     */
    override suspend fun invoke(): Boolean = graph.flavor.prepareVpn(graph)
}
