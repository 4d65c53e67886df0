/*
 * Holds one service check: each tried candidate with its attempt report, skipped attempts, the
 * chosen best candidate and its measurements.
 */
package com.calvovex.client.engine

import com.calvovex.client.engine.select.Candidate

/**
 * Result of checking one service end-to-end.
 */
data class ServiceCheck(
    val serviceId: Long,
    val configVersion: Int,
    val combos: List<Pair<Candidate, AttemptReport>>,
    val skipped: List<AttemptReport>,
    val best: Candidate?,
    val latencyMs: Long?,
    val exitIp: String?,
    val exitMatches: Boolean?,
    val downloadMbps: Double?,
    val udpMs: Long?,
    val udpOk: Boolean?,
    val error: String? = null,
) {
    /**
     * Usable depends only on whether a best candidate was chosen. The measurement fields and error
     * do not affect it.
     */
    val usable: Boolean get() = best != null
}
