/*
 * Launches one probe per candidate concurrently, with the semaphore capping how many run at once,
 * and returns each candidate paired with its attempt report.
 */
package com.calvovex.client.engine

import com.calvovex.client.engine.select.Candidate
import com.calvovex.client.engine.select.CoreProber
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Semaphore

/** Probes all [candidates] concurrently, bounded by [gate]. */
internal suspend fun probeAll(
    candidates: List<Candidate>,
    gate: Semaphore,
    prober: CoreProber,
    timeoutMs: Long,
): List<Pair<Candidate, AttemptReport>> = coroutineScope {
    // Results keep input order; if any probe throws, coroutineScope cancels the others and
    // rethrows.
    candidates.map { c ->
        async { probeCandidate(gate, c, prober, timeoutMs) }
    }.awaitAll()
}
