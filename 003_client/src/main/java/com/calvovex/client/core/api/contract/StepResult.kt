/*
 * Pairs a step with its outcome. ms, errorCode and note default to null when the payload leaves
 * them out.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

@Serializable
data class StepResult(
    val step: Step,
    val result: StepOutcome,
    val ms: Int? = null,
    val errorCode: ConnectErrorCode? = null,
    val note: String? = null,
)
