/*
 * Lists where a profile came from; each value is serialized under its snake_case name through
 * ProfileSourceSerializer.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keeps generatedSerializer() callable so ProfileSourceSerializer can wrap it.
 */
@KeepGeneratedSerializer
@Serializable(with = ProfileSourceSerializer::class)
enum class ProfileSource {
    @SerialName("fresh")
    Fresh,

    @SerialName("not_modified")
    NotModified,

    @SerialName("cached")
    Cached,

    @SerialName("unknown")
    Unknown,
}
