package com.calvovex.client.desktop.helper

import kotlinx.serialization.Serializable

/**
 * One log line reported by the helper. Only `seq` is required; the other fields
 * fall back to their defaults when absent.
 */
@Serializable
data class LogLine(
    val seq: Long,
    val at: String? = null,
    val run: String = "",
    val src: String = "",
    val text: String = "",
)
