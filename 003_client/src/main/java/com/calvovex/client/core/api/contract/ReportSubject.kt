package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

/**
 * Subject of a report, with the optional relay hop count.
 */
@Serializable
data class ReportSubject(
    val type: ReportSubjectType,
    val relayHops: Int? = null,
)
