/*
 * Suspends until the deferred service detail completes, returning it or rethrowing its failure.
 */
package com.calvovex.client.core.engine

import com.calvovex.client.core.model.ServiceDetail
import kotlinx.coroutines.Deferred

private suspend fun awaitDetail(check: Deferred<com.calvovex.client.core.model.ServiceDetail>): ServiceDetail = check.await()
