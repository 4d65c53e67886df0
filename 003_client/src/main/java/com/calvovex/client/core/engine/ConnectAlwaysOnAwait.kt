/*
 * Suspends until the wrapped deferred completes, returning its engine event.
 */
package com.calvovex.client.core.engine

import kotlinx.coroutines.Deferred

private class ConnectAlwaysOnAwait(private val over: Deferred<EngineEvent>) {
    suspend fun invoke(): EngineEvent = over.await()
}
