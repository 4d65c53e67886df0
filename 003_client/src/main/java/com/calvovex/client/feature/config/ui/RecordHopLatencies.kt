package com.calvovex.client.feature.config.ui

import com.calvovex.client.core.engine.CheckResult
import com.calvovex.client.feature.config.data.ConfigRepository
import com.calvovex.client.feature.config.data.HopRef

/**
 * Passes hops as given, with one latency per result.hops entry, in result.hops order.
 */
internal class RecordHopLatencies(private val hops: List<HopRef>, private val result: CheckResult) :
    suspend (ConfigRepository) -> Unit {
    override suspend fun invoke(repository: ConfigRepository) { repository.recordHopLatencies(hops, result.hops.map { it.latencyMs }) }
}
