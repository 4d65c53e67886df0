/*
 * Immutable form snapshot: service, problem, text fields, report, shots and status flags.
 */
package com.calvovex.client.feature.tickets

/**
 * Only the last four fields have defaults, so callers must pass the other eight.
 */
internal data class TicketNewUi(
    val service: String?,
    val problem: Problem?,
    val subject: String,
    val content: String,
    val site: String,
    val report: ReportCardUi?,
    val canAttachReport: Boolean,
    val shots: List<Shot>,
    val verdict: VerdictUi? = null,
    val busy: String? = null,
    val errors: FieldErrors = FieldErrors(),
    val previewFocus: Boolean = false,
)
