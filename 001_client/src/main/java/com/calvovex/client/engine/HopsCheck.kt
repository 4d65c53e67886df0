package com.calvovex.client.engine

/**
 * Aggregate result of a multi-hop self-test: ordered per-hop results, final
 * exit IP, throughput and UDP check.
 */
data class HopsCheck(
    val hops: List<HopResult>,
    val exitIp: String?,
    val downloadMbps: Double?,
    val udpMs: Long?,
    val udpOk: Boolean?,
    val error: String? = null,
) {
    /** Every hop must be reachable for the chain itself to be usable. */
    val usable: Boolean
        get() = hops.isNotEmpty() && hops.all { it.ok }
}
