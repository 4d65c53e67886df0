package com.calvovex.client.engine

/** One hop's measurement in a HopsCheck. */
data class HopResult(
    val index: Int,
    val name: String,
    val ok: Boolean,
    val latencyMs: Long?,
    val errorCode: String? = null,
    val error: String? = null,
)
