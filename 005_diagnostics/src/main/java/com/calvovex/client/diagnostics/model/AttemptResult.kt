/*
 * Lists the outcomes an attempt can report, as a serializable enum.
 */
package com.calvovex.client.diagnostics.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class AttemptResult {
    /**
     * Each constant is encoded as its SerialName string, so AuthFailed becomes auth_failed and
     * renaming a constant keeps the encoded value.
     */
    @SerialName("ok") Ok,
    @SerialName("timeout") Timeout,
    @SerialName("refused") Refused,
    @SerialName("reset") Reset,
    @SerialName("auth_failed") AuthFailed,
    @SerialName("tls_failed") TlsFailed,
    @SerialName("rejected") Rejected,
    @SerialName("skipped") Skipped,
    @SerialName("error") Error,
}
