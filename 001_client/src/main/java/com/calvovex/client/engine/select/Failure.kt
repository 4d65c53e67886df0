package com.calvovex.client.engine.select

import com.calvovex.client.engine.AttemptResult
import com.calvovex.client.engine.Phase

/**
 * Why a trial did not become the selection. [result] carries the failure
 * classification; [phase] and the optional [code] describe where it failed.
 */
data class Failure(
    val result: AttemptResult,
    val phase: Phase,
    val code: String?,
)
