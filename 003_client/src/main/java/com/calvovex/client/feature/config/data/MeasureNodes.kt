package com.calvovex.client.feature.config.data

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Measures the latency of every node in parallel and records it; a node
 * without a hop or without an answer is recorded as a timeout.
 */
suspend fun ConfigRepository.checkNodes(ids: List<String>) {
    // coroutineScope returns only after every setLatency has run; if one measurement throws, the
    // remaining ones are cancelled.
    coroutineScope {
        ids.map { id ->
            async {
                val p = node(id)?.let { hopOf(it) }?.let { graph.engine.measureLatency(listOf(it)) }
                setLatency(id, p?.let(Latency::Ms) ?: Latency.Timeout)
            }
        }.awaitAll()
    }
}
