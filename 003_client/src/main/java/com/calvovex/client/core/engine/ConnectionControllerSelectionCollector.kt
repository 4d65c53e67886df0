/*
 * Keeps the controller's selected and resolved targets in step with the current account value.
 */
package com.calvovex.client.core.engine

import com.calvovex.client.core.storage.storeJson

import kotlinx.coroutines.flow.FlowCollector

/** On account change, reload the persisted [ConnectTarget] and resolve it unless it is a service. */
internal class ConnectionControllerSelectionCollector(
    private val controller: ConnectionController,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        // A null account clears the selection, and a missing or undecodable stored entry also
        // leaves it null.
        controller._selected.value = value?.let {
            controller.store.read("selection")
                ?.let { raw -> runCatching { storeJson.decodeFromString<ConnectTarget>(raw) }.getOrNull() }
        }
        // Resolved is cleared first, so a result from the previous account never lingers, even on
        // the early returns below.
        controller._resolved.value = null
        val t = controller._selected.value ?: return
        if (t is ConnectTarget.Service) return
        controller._resolved.value = controller.configFeature().resolve(t)
    }
}
