/*
 * Holds serializable settings for parallel attempts, stagger delay, per-attempt and total
 * timeouts, and IP family preference, with optional extras.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

/**
 * The nullable fields default to null, so decoding succeeds when they are absent.
 */
@Serializable
data class Selection(
    val maxParallel: Int,
    val staggerMs: Int,
    val attemptTimeoutMs: Int,
    val totalTimeoutMs: Int,
    @Serializable(with = IpFamilyPreferenceSerializer::class)
    val ipFamily: IpFamilyPreference,
    val fallbackOtherNetwork: Boolean? = null,
    val rememberSuccessHours: Int? = null,
    val rules: List<SelectionRule>? = null
)
