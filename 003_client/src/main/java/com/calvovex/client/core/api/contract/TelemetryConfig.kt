package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

/** Telemetry policy. */
@Serializable
data class TelemetryConfig(
    val recordsMaxBatch: Int,
    val recordsMaxBytes: Long,
    val recordsPerHour: Int,
    val recordsPerDay: Int,
    val queueMaxRecords: Int,
    val flushSec: Int,
    val sessionInterimSec: Int,
    val crashesPerDay: Int,
    val reportsPerHour: Int,
    val reportMaxBytes: Long,
    val coreLogMinutes: Int,
)
