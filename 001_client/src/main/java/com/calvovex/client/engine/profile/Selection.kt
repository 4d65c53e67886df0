package com.calvovex.client.engine.profile

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Selection policy with its timers and windows.
 *
 * @property maxParallel                    concurrent probes at most.
 * @property staggerMs                      delay between successive probe starts (ms).
 * @property attemptTimeoutMs               per-target attempt window (ms).
 * @property totalTimeoutMs                 wall-clock budget for the whole round (ms).
 * @property ipFamily                       preferred IP family for targets.
 * @property fallbackOtherNetwork           whether to fall back to the other network.
 * @property rememberSuccessHours           hours a remembered success stays valid.
 * @property rules                          targeted selection rules.
 */
@Serializable
data class Selection(
    @SerialName("max_parallel") val maxParallel: Int = 4,
    @SerialName("stagger_ms") val staggerMs: Long = 250,
    @SerialName("attempt_timeout_ms") val attemptTimeoutMs: Long = 4_000,
    @SerialName("total_timeout_ms") val totalTimeoutMs: Long = 15_000,
    @SerialName("ip_family") val ipFamily: String = "prefer_ipv4",
    @SerialName("fallback_other_network") val fallbackOtherNetwork: Boolean = true,
    @SerialName("remember_success_hours") val rememberSuccessHours: Int = 24,
    val rules: List<SelectionRule> = emptyList(),
)
