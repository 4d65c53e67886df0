package com.calvovex.client.engine

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One step's outcome: the [step] name, its [result], and optionally the time
 * taken in [ms], an [errorCode] and a free-form [note].
 */
@Serializable
data class StepReport(
    val step: String,
    val result: String,
    val ms: Long? = null,
    @SerialName("error_code") val errorCode: String? = null,
    val note: String? = null,
)
