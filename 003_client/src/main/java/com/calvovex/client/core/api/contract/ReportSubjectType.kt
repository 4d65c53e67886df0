/*
 * Lists report subject kinds; unrecognized wire strings decode as Unknown.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keeps generatedSerializer() so the lenient serializer can wrap it.
 */
@KeepGeneratedSerializer
@Serializable(with = ReportSubjectTypeSerializer::class)
enum class ReportSubjectType {
    @SerialName("service") Service,
    @SerialName("chain") Chain,
    @SerialName("unknown") Unknown,
}
