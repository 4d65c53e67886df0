/*
 * Turns a demo scenario flow into a Boolean flow that tells whether each scenario's account is
 * empty.
 */
package com.calvovex.client.feature.config.data

import com.calvovex.client.core.demo.DemoScenario

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class EmptyAccountFlow(val source: Flow<DemoScenario>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collect re-collects the source.
        source.collect(EmptyAccountCollector(collector))
    }
}
