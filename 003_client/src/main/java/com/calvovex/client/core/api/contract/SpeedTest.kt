/*
 * Holds one speed-test result; every field is nullable, and only downloadMbps lacks a default
 * value.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

@Serializable
data class SpeedTest(
    val downloadMbps: Double?,
    val uploadMbps: Double? = null,
    val latencyMs: Int? = null,
    val jitterMs: Int? = null,
    val lossPercent: Double? = null,
    val bytes: Long? = null,
    val ms: Int? = null,
)
