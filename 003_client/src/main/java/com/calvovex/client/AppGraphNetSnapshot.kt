package com.calvovex.client

import com.calvovex.client.diagnostics.collect.Collector
import com.calvovex.client.diagnostics.model.NetworkSnapshot
import kotlinx.coroutines.CoroutineScope

/**
 * Network snapshot block: one thin delegation to [Collector.network] per snapshot.
 */
class AppGraphNetSnapshot(private val collector: Collector) : suspend (CoroutineScope) -> NetworkSnapshot {
    /**
     * The scope argument is unused, and each invoke calls collector.network() again.
     */
    override suspend fun invoke(scope: CoroutineScope): NetworkSnapshot = collector.network()
}
