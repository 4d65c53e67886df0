package com.calvovex.client.engine

import com.calvovex.client.engine.config.HopSpec
import com.calvovex.client.engine.select.CoreProber
import com.calvovex.client.engine.select.ProbeTarget
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * Probes the hop at index [i] under a permit of [gate]; returns the measured
 * latency in milliseconds, or null when the probe failed.
 */
internal suspend inline fun probeLatency(
    gate: Semaphore, prober: CoreProber, tags: List<String>,
    i: Int, checker: CoreChecker, picked: List<HopSpec>, timeoutMs: Long,
): Long? = gate.withPermit {
    // The same index picks both tag and hop, so tags must be at least as long as picked, in
    // matching order.
    val o = prober.probeTarget(
        ProbeTarget(tags[i], null, checker.portOf(picked[i].outbound), checker.networkOf(picked[i])),
        timeoutMs,
    )
    // A failed probe yields null, never its elapsed time.
    if (o.ok) o.ms else null
}
