package com.calvovex.client.engine

import kotlinx.serialization.Serializable

/** 出口IP校验明细。 */
@Serializable
data class ExitReport(
    val expected: List<String>,
    val actual: String?,
    val matches: Boolean?,
    val ms: Long? = null,
)
