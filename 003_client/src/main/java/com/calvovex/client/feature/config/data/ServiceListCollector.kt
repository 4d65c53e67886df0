/*
 * Launches one protocol lookup in the given scope for each Proxy service missing from the
 * repository's protocol map, without waiting for any of them.
 */
package com.calvovex.client.feature.config.data

import com.calvovex.client.core.model.ProductType
import com.calvovex.client.core.model.ServiceSummary

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class ServiceListCollector(val repository: ConfigRepository, val scope: CoroutineScope) : FlowCollector<List<ServiceSummary>?> {
    /**
     * Null counts as empty, and a lookup that failed or is still running leaves no key, so later
     * lists launch it again.
     */
    override suspend fun emit(value: List<ServiceSummary>?) {
        (value ?: emptyList())
            .filter { it.type == ProductType.Proxy && it.id !in repository._serviceProtocols.value }
            .forEach { s -> scope.launch { ServiceProtocolLoader(repository)(s) } }
    }
}
