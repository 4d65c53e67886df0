package com.calvovex.client.core.engine

import com.calvovex.client.core.storage.storeJson
import kotlinx.coroutines.flow.FlowCollector

/**
 * Enregistre la dernière cible de connexion sous la clé `last_connected` ;
 * les valeurs nulles sont ignorées.
 */
internal class ConnectionControllerTargetSaver(
    private val controller: ConnectionController,
) : FlowCollector<ConnectTarget?> {
    override suspend fun emit(value: ConnectTarget?) {
        // Null returns before writing, so the last saved target is kept rather than cleared.
        val target = value ?: return
        controller.store.write("last_connected", storeJson.encodeToString(ConnectTarget.serializer(), target))
    }
}
