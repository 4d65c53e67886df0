package com.calvovex.client.diagnostics.model

import kotlinx.serialization.Serializable

/**
 * Record of a connect attempt.
 */
@Serializable
data class RecentConnect(
    val at: String,
    val ok: Boolean,
    val step: Step? = null,
    val errorCode: String? = null,
    val configVersion: Int? = null,
    val address: String? = null,
    val transportId: String? = null,
)
