/*
 * Lists the outcomes a single step can report, each bound to its wire string.
 * StepOutcomeSerializer turns any unrecognised string into Unknown.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Outcome of one step. */
@KeepGeneratedSerializer
@Serializable(with = StepOutcomeSerializer::class)
enum class StepOutcome {
    @SerialName("pass") Pass,
    @SerialName("warn") Warn,
    @SerialName("fail") Fail,
    @SerialName("skip") Skip,
    @SerialName("unknown") Unknown;
}
