/*
 * Lists report triggers by their SerialName strings; unrecognized strings decode as Unknown
 * through ReportTriggerSerializer.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Trigger that caused a report.
 */
@KeepGeneratedSerializer
@Serializable(with = ReportTriggerSerializer::class)
enum class ReportTrigger {
    @SerialName("user_check") UserCheck,
    @SerialName("connect_failed") ConnectFailed,
    @SerialName("ticket") Ticket,
    /**
     * Fallback target for unrecognized trigger strings.
     */
    @SerialName("unknown") Unknown,
}
