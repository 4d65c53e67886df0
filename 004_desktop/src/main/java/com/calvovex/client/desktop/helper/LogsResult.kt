/*
 * Serializable log batch whose fields all have defaults, so keys absent from the input still
 * decode.
 */
package com.calvovex.client.desktop.helper

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The runId property is read from and written to the run_id key.
 */
@Serializable
data class LogsResult(
    val lines: List<LogLine> = emptyList(),
    val next: Long = 0,
    val dropped: Boolean = false,
    val state: String = "",
    @SerialName("run_id") val runId: String = "",
)
