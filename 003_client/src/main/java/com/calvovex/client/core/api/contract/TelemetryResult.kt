/*
 * Serializable result carrying two integer counts, accepted and duplicates.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

@Serializable
data class TelemetryResult(
    val accepted: Int,
    val duplicates: Int,
)
