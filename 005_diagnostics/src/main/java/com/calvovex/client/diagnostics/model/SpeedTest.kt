/*
 * Serializable speed-test result whose fields are all nullable; only downloadMbps has no default,
 * so decoded input must include it.
 */
package com.calvovex.client.diagnostics.model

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
