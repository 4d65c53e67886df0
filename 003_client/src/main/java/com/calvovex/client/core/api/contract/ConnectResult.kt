/*
 * Connect outcome enum, read and written by its lowercase SerialName strings through
 * ConnectResultSerializer, which wraps the generated serializer with Unknown as fallback.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@KeepGeneratedSerializer
@Serializable(with = ConnectResultSerializer::class)
enum class ConnectResult {
    @SerialName("connected") Connected,
    @SerialName("failed") Failed,
    @SerialName("cancelled") Cancelled,

    /** Fallback for statuses not listed here. */
    @SerialName("unknown") Unknown,
}
