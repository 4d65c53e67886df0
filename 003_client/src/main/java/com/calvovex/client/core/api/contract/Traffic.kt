/*
 * Holds one traffic-usage snapshot decoded with kotlinx.serialization, pairing raw byte counts
 * with ready-made display strings; the mode is read and written through TrafficModeSerializer.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

/**
 * Only mode, usedBytes, updatedAt and summary are required; every other field defaults to null, so
 * input that omits it still decodes.
 */
@Serializable
data class Traffic(
    @Serializable(with = TrafficModeSerializer::class)
    val mode: TrafficMode,
    val usedBytes: Long,
    val limitBytes: Long? = null,
    val remainingBytes: Long? = null,
    val percent: Double? = null,
    val todayUsedBytes: Long? = null,
    val dailyLimitBytes: Long? = null,
    val dailyExhausted: Boolean? = null,
    val resetsAt: String? = null,
    val alertPercent: Int? = null,
    val updatedAt: String,
    val summary: String,
    val usedDisplay: String? = null,
    val limitDisplay: String? = null,
    val remainingDisplay: String? = null,
    val todayDisplay: String? = null,
    val dailyLimitDisplay: String? = null,
    val periodNote: String? = null,
    val ruleNote: String? = null,
)
