package com.calvovex.client.diagnostics.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** Full diagnostics report. */
@Serializable
data class Report(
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
    val ticketId: Long? = null,
    val content: ReportUpload,
    val serverCheck: JsonElement? = null,
    val serverSeen: com.calvovex.client.diagnostics.model.ServerSeen? = null,
    val screenshots: List<ReportImage> = emptyList(),
) {
    /** Receipt built from this report's summary fields. */
    val receipt: ReportReceipt get() = ReportReceipt(
        reportNo, createdAt, createdDisplay, serviceId, serviceName,
        sizeBytes, sizeDisplay, screenshotCount, summary, summaryShort, expiresAt, expiresDisplay
    )
}
