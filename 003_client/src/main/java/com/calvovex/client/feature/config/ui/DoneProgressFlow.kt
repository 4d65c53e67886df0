/*
 * Narrows an untyped flow to its CheckProgress.Done values, emitting each in source order and
 * dropping every other value.
 */
package com.calvovex.client.feature.config.ui

import com.calvovex.client.core.engine.CheckProgress

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DoneProgressFlow(private val source: Flow<*>) : Flow<CheckProgress.Done> {
    /**
     * Each collect call collects source again, so the filtering runs once per collector.
     */
    override suspend fun collect(collector: FlowCollector<CheckProgress.Done>) = source.collect { if (it is CheckProgress.Done) collector.emit(it) }
}
