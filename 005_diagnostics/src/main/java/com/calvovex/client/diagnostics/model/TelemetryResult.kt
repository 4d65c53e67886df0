/*
 * Serializable result with a required accepted count; duplicates defaults to zero when missing
 * from the input.
 */
package com.calvovex.client.diagnostics.model

import kotlinx.serialization.Serializable

@Serializable
data class TelemetryResult(
    val accepted: Int,
    val duplicates: Int = 0,
)
