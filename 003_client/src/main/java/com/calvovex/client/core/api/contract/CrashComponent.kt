/*
 * Enum whose values serialize under the lowercase SerialName strings, routed through
 * CrashComponentSerializer.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keeps generatedSerializer() available so CrashComponentSerializer can wrap it despite the custom
 * with.
 */
@KeepGeneratedSerializer
@Serializable(with = CrashComponentSerializer::class)
enum class CrashComponent {
    @SerialName("app")
    App,

    @SerialName("core")
    Core,

    @SerialName("unknown")
    Unknown,
}
