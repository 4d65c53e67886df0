/*
 * Serializable data for an applied profile: config version, applied time, method and an optional
 * duration.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

/**
 * Input may omit tookMs, because it defaults to null.
 */
@Serializable
public data class ProfileApplied(
    val configVersion: Int,
    val appliedAt: String,
    @Serializable(with = AppliedViaSerializer::class)
    val appliedVia: AppliedVia,
    val tookMs: Int? = null,
)
