package com.calvovex.client.engine.runner

import kotlinx.serialization.Serializable

/** Sanitized log line delivered to callers. */
@Serializable
data class SanitizedLine(
    val at: Long,
    val kind: String,
    val message: String,
)
