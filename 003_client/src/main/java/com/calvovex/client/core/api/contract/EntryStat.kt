package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

/**
 * Статистика по одному entry node: доступность по TCP/UDP и задержка.
 */
@Serializable
data class EntryStat(
    val entryId: String? = null,
    val address: String,
    val tcpOk: Boolean?,
    val udpOk: Boolean?,
    val latencyMs: LatencyStats? = null,
)
