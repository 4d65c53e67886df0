/*
 * Holds an optional exit code and a running flag, decoded from snake_case JSON keys.
 */
package com.calvovex.client.desktop.helper

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing keys decode to null and false.
 */
@Serializable
data class StopResult(
    @SerialName("exit_code") val exitCode: Int? = null,
    @SerialName("was_running") val wasRunning: Boolean = false,
)
