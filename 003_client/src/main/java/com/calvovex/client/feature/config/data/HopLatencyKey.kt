package com.calvovex.client.feature.config.data

const val HOP_PREFIX = "hop:"

/**
 * Latency map key for the link from [prev] to [ref].
 */
fun hopLatencyKey(prev: HopRef, ref: HopRef): String =
    HOP_PREFIX + hopKeyOf(prev) + ">" + hopKeyOf(ref)

/**
 * The n: and s: tags keep a node and a service sharing an id distinct.
 */
private fun hopKeyOf(r: HopRef): String = when (r) {
    is HopRef.Node -> "n:" + r.nodeId
    is HopRef.Service -> "s:" + r.serviceId
}
