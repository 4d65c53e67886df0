package com.calvovex.client.core.engine

import com.calvovex.client.engine.CoreEvent

import kotlinx.coroutines.flow.FlowCollector

/** Terminal-report sink: keeps the report of the last finished run on the engine. */
internal class ReportCollector(private val engine: LiveConnectionEngine) : FlowCollector<CoreEvent> {
    override suspend fun emit(value: CoreEvent) {
        // Other events leave lastReport as is; each Finished replaces the previous report.
        if (value is CoreEvent.Finished) engine.lastReport = value.report
    }
}
