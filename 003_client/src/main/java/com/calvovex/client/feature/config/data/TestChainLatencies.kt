/*
 * Measures latency for every given chain id concurrently and stores one result per id.
 */
package com.calvovex.client.feature.config.data

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/** Параллельно замеряет задержку цепочек; без маршрута или ответа — таймаут. */
suspend fun ConfigRepository.checkChains(ids: List<String>) {
    coroutineScope {
        ids.map { id ->
            async {
                val hops = chain(id)?.let { hopsOf(it) }
                val ms = hops?.let { graph.engine.measureLatency(it) }
                // A missing chain, missing hops or a null measurement all end as Latency.Timeout.
                setLatency(id, if (ms == null) Latency.Timeout else Latency.Ms(ms))
            }
        }.awaitAll()
    }
}
