package com.calvovex.client.engine

import com.calvovex.client.engine.select.Candidate
import com.calvovex.client.engine.select.CoreProber
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * Probes [c] while holding a permit of [gate] and pairs it with its report.
 */
internal suspend fun probeCandidate(
    gate: Semaphore,
    c: Candidate,
    prober: CoreProber,
    timeoutMs: Long,
): Pair<Candidate, AttemptReport> = gate.withPermit {
    // The permit is held for the whole probe, so concurrent probes never exceed gate's permit
    // count.
    c to (prober.probe(c, timeoutMs)).report(c)
}
