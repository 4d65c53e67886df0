package com.calvovex.client.core.engine

/** 一条变更通知。 */
data class UpdateNotice(
    val change: String,
    val changedAt: String,
    val tookMs: Long,
    val manual: Boolean = false,
)
