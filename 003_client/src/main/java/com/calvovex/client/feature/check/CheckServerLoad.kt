/*
 * Loads the server check for a service into state and sets serverFailed when the API call throws
 * ApiException.
 */
package com.calvovex.client.feature.check

import androidx.compose.runtime.MutableState

import com.calvovex.client.AppGraph
import com.calvovex.client.core.api.ApiException
import com.calvovex.client.core.api.contract.ServerCheck

// Серверная проверка сервиса; ошибка API отмечается флагом serverFailed.
suspend fun loadServerCheck(
    graph: AppGraph,
    serviceId: String,
    server: MutableState<ServerCheck?>,
    serverFailed: MutableState<Boolean>,
) {
    try {
        // If the call fails, server keeps its old value. A non-numeric id makes toLong() throw
        // NumberFormatException, which is not caught here.
        server.value = graph.api.check(serviceId.toLong())
    } catch (_: ApiException) {
        serverFailed.value = true
    }
}
