package com.calvovex.client.core.bridge

import com.calvovex.client.core.engine.ConnectTarget
import com.calvovex.client.core.engine.ResolvedTarget

/**
 * The optional CONFIG feature. Every route method has a default that answers `null`, so a host that
 * lacks a capability simply does not override it.
 */
interface ConfigFeature {

    /**
     * Resolve a connect target into what the engine needs to connect, or `null` when it cannot be resolved.
     */
    suspend fun resolve(target: ConnectTarget): ResolvedTarget?

    /**
     * The routing policy applied to outbound connects, as an opaque value. `null` means no per-app routing.
     */
    fun routingRoute(): Any? = null

    /**
     * The payload for building a new chain with the given exit, or `null` when the exit is not resolvable.
     */
    fun newChainRoute(exitServiceId: String): Any? = null

    /**
     * The check route for [target] as an opaque value, or `null` when none is available.
     */
    fun checkRoute(target: ConnectTarget): Any? = null
}
