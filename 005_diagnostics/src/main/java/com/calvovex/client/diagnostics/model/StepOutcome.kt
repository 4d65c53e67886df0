/*
 * Outcome values serialized as lowercase SerialName strings; changing one breaks decoding of data
 * written with the old string.
 */
package com.calvovex.client.diagnostics.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class StepOutcome {
    @SerialName("pass") Pass,
    @SerialName("warn") Warn,
    @SerialName("fail") Fail,
    @SerialName("skip") Skip,
}
