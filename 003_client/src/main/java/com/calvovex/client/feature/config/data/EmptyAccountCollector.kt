/*
 * Turns each demo scenario into a Boolean that is true only when its account is the empty demo
 * account, and emits that Boolean downstream.
 */
package com.calvovex.client.feature.config.data

import com.calvovex.client.core.demo.DemoAccount
import com.calvovex.client.core.demo.DemoScenario

import kotlinx.coroutines.flow.FlowCollector

internal class EmptyAccountCollector(val downstream: FlowCollector<Boolean>) : FlowCollector<DemoScenario> {
    override suspend fun emit(value: DemoScenario) {
        downstream.emit(value.account == DemoAccount.Empty)
    }
}
