package com.calvovex.client.core.model

import kotlinx.serialization.Serializable

/**
 * Traffic budget for the account.
 *
 * All fields except `usedBytes` are optional.
 */
@Serializable
data class Traffic(
    val usedBytes: Long,
    val totalBytes: Long? = null,
    val todayBytes: Long? = null,
    val dailyQuotaBytes: Long? = null,
    val resets: String = "monthly",
    val warnAtPercent: Int? = null,
)
