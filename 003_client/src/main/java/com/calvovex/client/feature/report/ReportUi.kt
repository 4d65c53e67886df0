package com.calvovex.client.feature.report

/** UI model for a single report. */
data class ReportUi(
    val number: String?,
    val meta: String,
    val state: ReportState,
    val note: String? = null,
    val summary: String,
    val serviceId: String?,
    val ticketId: String? = null,
    val usable: Boolean? = null,
)
