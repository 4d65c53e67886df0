/*
 * Maps data saver states to JSON strings, keeping the generated serializer so DataSaverSerializer
 * can wrap it with an Unknown fallback.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Data saver state. Unrecognized → [Unknown].
 */
@KeepGeneratedSerializer
@Serializable(with = DataSaverSerializer::class)
enum class DataSaver {
    @SerialName("off") Off,
    @SerialName("on") On,
    @SerialName("on_exempt") OnExempt,
    /**
     * The literal "unknown" also decodes here directly.
     */
    @SerialName("unknown") Unknown,
}
