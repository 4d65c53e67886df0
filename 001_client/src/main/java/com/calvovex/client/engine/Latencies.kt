package com.calvovex.client.engine

import com.calvovex.client.engine.config.HopSpec
import com.calvovex.client.engine.config.LocalAccess
import com.calvovex.client.engine.net.ClashClient
import com.calvovex.client.engine.runner.CoreLogBuffer
import com.calvovex.client.engine.select.CoreProber
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore

/**
 * Measures the latency of every picked hop through the running core, at most
 * [maxParallel] (clamped to 1..16) at a time. When the core could not be
 * brought up ([error] non-null), every entry is null.
 */
@Suppress("LongParameterList")
internal suspend inline fun latencies(
    tags: List<String>,
    latencyUrl: String,
    picked: List<HopSpec>,
    checker: CoreChecker,
    keep: Set<String>,
    maxParallel: Int,
    timeoutMs: Long,
    local: LocalAccess,
    log: CoreLogBuffer,
    clash: ClashClient,
    error: String?,
): List<Long?> = if (error != null) {
    // One null per picked hop keeps result indices matching picked.
    picked.map<_, Long?> { null }
} else {
    val prober = CoreProber(local, latencyUrl, log, checker.net, keep, checker.clock, false, clash)
    // Zero or negative becomes 1 and 40 becomes 16, so the semaphore always gets a valid permit
    // count.
    val slots = Semaphore(maxParallel.coerceIn(1, 16))
    coroutineScope {
        // awaitAll keeps index order, so entry i is hop i; a thrown probe cancels the rest.
        picked.indices.map { async { probeLatency(slots, prober, tags, it, checker, picked, timeoutMs) } }
            .awaitAll()
    }
}
