package com.calvovex.client.diagnostics.model

import kotlinx.serialization.Serializable

/** 延迟统计（min/avg/max 及样本数）。 */
@Serializable
data class LatencyStat(val avg: Int, val min: Int, val max: Int, val samples: Int)
