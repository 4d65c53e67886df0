/*
 * Holds one report as a serializable record, pairing raw timestamps and byte sizes with display
 * strings and nesting the uploaded content with optional server and screenshot data.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

/**
 * Properties defaulting to null may be absent when decoding, while a missing required property
 * makes decoding fail.
 */
@Serializable
data class Report(
    val reportNo: String,
    val createdAt: String,
    val createdDisplay: String,
    val serviceId: Long? = null,
    val serviceName: String? = null,
    val sizeBytes: Long,
    val sizeDisplay: String,
    val screenshotCount: Int? = null,
    val summary: String,
    val summaryShort: String? = null,
    val expiresAt: String? = null,
    val expiresDisplay: String? = null,
    val ticketId: Long? = null,
    val content: ReportUpload,
    val serverCheck: ServerCheck? = null,
    val serverSeen: ServerSeen? = null,
    val screenshots: List<TicketImage>? = null,
)
