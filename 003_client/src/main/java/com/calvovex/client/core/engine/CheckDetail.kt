/*
 * Fetches fresh service detail, or returns null after 6.5 seconds.
 */
package com.calvovex.client.core.engine

import kotlinx.coroutines.withTimeoutOrNull

private suspend fun ConnectionController.checkDetail(id: String) = withTimeoutOrNull(6500L) { services.freshDetail(id) }
