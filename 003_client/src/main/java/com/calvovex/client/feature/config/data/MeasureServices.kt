package com.calvovex.client.feature.config.data

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Measures the latency of every remote service in parallel and stores it
 * under `svc:<id>`; a failed profile lookup or no answer counts as a timeout.
 */
suspend fun ConfigRepository.probeServices(ids: List<String>) {
    coroutineScope {
        ids.map { id ->
            async {
                // runCatching turns a failing profile lookup into null, so one bad id records
                // Timeout instead of cancelling the others.
                val p = runCatching { graph.services.profile(id) }.getOrNull()
                    ?.let { graph.engine.measureServiceLatency(it) }
                setLatency("svc:$id", p?.let(Latency::Ms) ?: Latency.Timeout)
            }
        }.awaitAll()
    }
}
