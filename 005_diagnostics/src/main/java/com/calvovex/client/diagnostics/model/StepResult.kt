package com.calvovex.client.diagnostics.model

import kotlinx.serialization.Serializable

/**
 * Исход одного шага. `note` — необязательный короткий комментарий.
 */
@Serializable
public data class StepResult(
    val step: Step,
    val result: StepOutcome,
    val ms: Int? = null,
    val errorCode: String? = null,
    val note: String? = null,
)
