/*
 * String codes for an attempt's outcome, from ok through kinds such as timeout, refused or
 * rejected; SerialName fixes each JSON value and AttemptResultSerializer does the encoding and
 * decoding.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Needed so AttemptResultSerializer can reach generatedSerializer() despite the custom serializer.
 */
@KeepGeneratedSerializer
@Serializable(with = AttemptResultSerializer::class)
enum class AttemptResult {
    @SerialName("ok") Ok,
    @SerialName("timeout") Timeout,
    @SerialName("refused") Refused,
    @SerialName("reset") Reset,
    @SerialName("auth_failed") AuthFailed,
    @SerialName("tls_failed") TlsFailed,
    @SerialName("rejected") Rejected,
    @SerialName("skipped") Skipped,
    @SerialName("error") Error,
    /** Fallback for values this client build doesn't know. */
    @SerialName("unknown") Unknown,
}
