/*
 * Four actions with lowercase wire names, decoded through a lenient serializer that falls back to
 * Unknown.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keeps generatedSerializer() available as the lenient serializer's base.
 */
@KeepGeneratedSerializer
@Serializable(with = ExitMismatchActionSerializer::class)
enum class ExitMismatchAction {
    @SerialName("fail")
    Fail,

    @SerialName("warn")
    Warn,

    @SerialName("skip")
    Skip,

    @SerialName("unknown")
    Unknown,
}
