/*
 * Serializable log window holding its lines plus from and to bounds as strings; truncated decodes
 * as false when the field is omitted.
 */
package com.calvovex.client.diagnostics.model

import kotlinx.serialization.Serializable

@Serializable
data class CoreLog(
    val from: String,
    val to: String,
    val truncated: Boolean = false,
    val lines: List<CoreLogLine>,
)
