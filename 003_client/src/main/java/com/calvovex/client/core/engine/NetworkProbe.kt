package com.calvovex.client.core.engine

/** Summary of the current network (type / isp / region / IPv6 / online). */
interface NetworkProbe {
    /** Current network summary, or null. */
    suspend fun summary(): NetSummary?
}
