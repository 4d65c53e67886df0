/*
 * Maps backend tone strings to enum values by SerialName; KeepGeneratedSerializer keeps
 * generatedSerializer() reachable so NoticeToneSerializer can wrap it.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Semantic tone. */
@KeepGeneratedSerializer
@Serializable(with = NoticeToneSerializer::class)
enum class NoticeTone {
    @SerialName("info") Info,
    @SerialName("warning") Warning,
    @SerialName("danger") Danger,
    @SerialName("unknown") Unknown,
}
