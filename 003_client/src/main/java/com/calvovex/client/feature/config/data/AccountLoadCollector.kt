/*
 * Hands each account value and empty flag emitted upstream to the repository's load call, in
 * arrival order.
 */
package com.calvovex.client.feature.config.data

import kotlinx.coroutines.flow.FlowCollector

internal class AccountLoadCollector(val repository: ConfigRepository) : FlowCollector<Pair<String?, Boolean>> {
    override suspend fun emit(value: Pair<String?, Boolean>) {
        val (acct, empty) = value
        repository.load(acct, empty)
    }
}
