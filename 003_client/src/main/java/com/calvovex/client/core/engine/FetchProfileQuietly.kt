/*
 * Requests the service profile, ignoring both its result and any failure.
 */
package com.calvovex.client.core.engine

private suspend fun ConnectionController.fetchProfileQuietly(id: String) {
    runCatching { services.profile(id) }
}
