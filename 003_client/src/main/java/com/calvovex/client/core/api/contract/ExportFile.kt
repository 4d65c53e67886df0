/*
 * Serializable record of one exported file: its format, label, filename, MIME type and text
 * content.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

@Serializable
data class ExportFile(
    val format: ExportFormat,
    val label: String,
    val filename: String,
    val mime: String,
    val content: String,
)
