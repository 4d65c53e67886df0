package com.calvovex.client.core.engine

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive

/** Polls the embedded core's cumulative byte counters every second and publishes live up/down rates, session
 *  totals and the current latency.
 *
 *  A drop in a cumulative counter is treated as a reset: the last-seen values are added to a `carried` offset
 *  and the per-poll delta starts from the new (low) counter, so the totals shown (`carried + current`) stay
 *  monotonic and the rate never goes negative. A failing totals() poll is skipped. */
internal suspend fun LiveConnectionEngine.watchTraffic() {
    // -1 marks "no reading yet", so the first successful poll reports a rate of zero.
    var lastUp = -1L
    var lastDown = -1L
    var carriedUp = 0L
    var carriedDown = 0L
    var startUp = -1L
    var startDown = -1L
    while (currentCoroutineContext().isActive) {
        val t = runCatching { core.totals() }.getOrNull()
        if (t != null) {
            val (up, down) = t
            // A drop in the cumulative counter = a reset → fold the previous value into the
            // carried sum BEFORE computing this poll's delta, so both the rate and the running total stay correct.
            if (lastUp >= 0 && (up < lastUp || down < lastDown)) {
                // Example: lastUp=500, then up=100 gives carried 500, total 600 and a rate of 100.
                // Both directions are folded even if only one counter dropped.
                carriedUp += lastUp; carriedDown += lastDown
                lastUp = 0; lastDown = 0
            }
            val totalUp = carriedUp + up
            val totalDown = carriedDown + down
            // Session totals are measured from this first reading, so bytes counted before
            // watching began are excluded.
            if (startUp < 0) { startUp = totalUp; startDown = totalDown }   // first reading of the session = the baseline
            val upBps = if (lastUp >= 0) (up - lastUp).coerceAtLeast(0) else 0L  // never a negative spurt
            val downBps = if (lastDown >= 0) (down - lastDown).coerceAtLeast(0) else 0L
            lastUp = up; lastDown = down
            // Latency reads as 0 whenever the state is not Connected.
            val latency = (_state.value as? EngineState.Connected)?.latencyMs ?: 0
            _stats.value = TrafficStats(
                downBps = downBps,
                upBps = upBps,
                sessionBytes = (totalUp - startUp) + (totalDown - startDown),
                latencyMs = latency,
                downBytes = totalDown - startDown,
                upBytes = totalUp - startUp,
            )
        }
        kotlinx.coroutines.delay(1000)
    }
}
