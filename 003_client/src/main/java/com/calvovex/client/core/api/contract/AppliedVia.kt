/*
 * String codes for this API field, with each SerialName as the JSON value; encoding and decoding
 * go through AppliedViaSerializer rather than the default enum serializer.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keeps generatedSerializer() available so AppliedViaSerializer can wrap it.
 */
@KeepGeneratedSerializer
@Serializable(with = AppliedViaSerializer::class)
enum class AppliedVia {
    @SerialName("idle") Idle,
    @SerialName("no_reconnect") NoReconnect,
    @SerialName("auto_reconnect") AutoReconnect,
    @SerialName("user_tap") UserTap,
    /** Fallback for values this client build doesn't know. */
    @SerialName("unknown") Unknown,
}
