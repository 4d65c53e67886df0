/*
 * Builds a connect request for one service by fetching its detail and profile at the same time,
 * then adding the current routing setting and reason.
 */
package com.calvovex.client.core.engine

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

private suspend fun ConnectionController.buildConnectRequest(
    target: ConnectTarget.Service,
    why: ConnectWhy,
    id: String,
): ConnectRequest = coroutineScope {
    // Inside coroutineScope, a failure in either fetch cancels the other and is rethrown.
    val currentDetail = async { services.detail(id, true) }
    val currentProfile = async { services.profile(id) }
    ConnectRequest(
        target = target,
        profile = currentProfile.await(),
        service = currentDetail.await(),
        routing = settings.routing.value,
        why = why,
    )
}
