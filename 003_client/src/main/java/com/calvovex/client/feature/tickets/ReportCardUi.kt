/*
 * Display data for a report card: an optional report number and subtitle text.
 */
package com.calvovex.client.feature.tickets

data class ReportCardUi(
    val reportNo: String?,
    val sub: String,
)
