/*
 * Check outcomes with lowercase wire names, read through a lenient serializer.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keeping the generated serializer lets CheckResultSerializer wrap it as its base.
 */
@KeepGeneratedSerializer
@Serializable(with = CheckResultSerializer::class)
enum class CheckResult {
    @SerialName("pass") Pass,
    @SerialName("warn") Warn,
    @SerialName("fail") Fail,
    @SerialName("info") Info,
    // 无法识别的值统一兜底为此项。
    @SerialName("unknown") Unknown,
}
