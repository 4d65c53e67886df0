/*
 * Serializable log bounded by from and to strings, holding its lines and an optional truncated
 * flag.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

@Serializable
data class CoreLog(
    val from: String,
    val to: String,
    val truncated: Boolean? = null,
    val lines: List<CoreLogLine>
)
