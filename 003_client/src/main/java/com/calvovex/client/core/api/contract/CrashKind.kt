/*
 * Enum whose values serialize under the snake_case SerialName strings, routed through
 * CrashKindSerializer.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keeps generatedSerializer() callable so CrashKindSerializer can wrap it.
 */
@KeepGeneratedSerializer
@Serializable(with = CrashKindSerializer::class)
enum class CrashKind {
    @SerialName("exception")
    Exception,

    @SerialName("native_crash")
    NativeCrash,

    @SerialName("anr")
    Anr,

    @SerialName("out_of_memory")
    OutOfMemory,

    @SerialName("core_exit")
    CoreExit,

    /**
     * Passed to CrashKindSerializer as its third constructor argument.
     */
    @SerialName("unknown")
    Unknown,
}
