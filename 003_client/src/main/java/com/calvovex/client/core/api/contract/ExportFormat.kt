/*
 * Export formats with their serial names; decoding goes through ExportFormatSerializer, so names
 * it does not recognize become Unknown.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * KeepGeneratedSerializer keeps the plugin serializer reachable as generatedSerializer(), which
 * ExportFormatSerializer wraps.
 */
@OptIn(ExperimentalSerializationApi::class)
@KeepGeneratedSerializer
@Serializable(with = ExportFormatSerializer::class)
enum class ExportFormat {
    @SerialName("clash_meta")
    ClashMeta,

    @SerialName("sing_box")
    SingBox,

    @SerialName("unknown")
    Unknown,
}
