/*
 * Holds a serializable diagnostics report record that pairs raw values such as sizes and
 * timestamps with ready-made display strings.
 */
package com.calvovex.client.diagnostics.model

import kotlinx.serialization.Serializable

/**
 * When decoding, properties with defaults may be missing from the input, but all other properties
 * are required.
 */
@Serializable
data class ReportReceipt(
    val reportNo: String,
    val createdAt: String,
    val createdDisplay: String,
    val serviceId: Long? = null,
    val serviceName: String? = null,
    val sizeBytes: Long,
    val sizeDisplay: String,
    val screenshotCount: Int = 0,
    val summary: String,
    val summaryShort: String? = null,
    val expiresAt: String? = null,
    val expiresDisplay: String? = null,
)
