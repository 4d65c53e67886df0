/*
 * Serializable batch that pairs a sentAt string with a list of TelemetryRecord entries.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

@Serializable
data class TelemetryBatch(
    val sentAt: String,
    val records: List<TelemetryRecord>
)
