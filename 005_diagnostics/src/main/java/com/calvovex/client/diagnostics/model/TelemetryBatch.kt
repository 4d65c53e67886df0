package com.calvovex.client.diagnostics.model

import kotlinx.serialization.Serializable

/**
 * Пачка записей телеметрии.
 */
@Serializable
public data class TelemetryBatch(
    val sentAt: String,
    val records: List<TelemetryRecord>,
)
