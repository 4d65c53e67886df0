package com.calvovex.client.core.engine

/** 每跳检测结果。 */
data class HopCheck(
    val index: Int,
    val name: String,
    val protocol: String,
    val ok: Boolean,
    val latencyMs: Int?,
    val udpOk: Boolean?,
    val error: String? = null,
)
