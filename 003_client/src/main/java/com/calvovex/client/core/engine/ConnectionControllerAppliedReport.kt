/*
 * Sends the API a note that a profile version was applied, stamped with the current time, the
 * apply method and an optional duration.
 */
package com.calvovex.client.core.engine

import com.calvovex.client.core.api.contract.AppliedVia
import com.calvovex.client.core.api.contract.ProfileApplied
import com.calvovex.client.core.util.Time

private class ConnectionControllerAppliedReport(
    private val controller: ConnectionController,
    private val id: String,
    private val version: Int,
    private val via: AppliedVia,
    private val tookMs: Long?,
) {
    suspend fun report() {
        // Any failure, including an id that is not a number, is swallowed, so reporting never
        // throws to the caller.
        runCatching {
            controller.api.profileApplied(
                id.toLong(),
                ProfileApplied(profileVersion = version, appliedAt = Time.nowIso(), via = via, applyMs = tookMs?.toInt()),
            )
        }
    }
}
