/*
 * Serializable latency summary; each field is optional and defaults to null when its key is
 * absent.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

@Serializable
data class LatencyStats(
    val avg: Int? = null,
    val min: Int? = null,
    val max: Int? = null,
    val samples: Int? = null,
)
