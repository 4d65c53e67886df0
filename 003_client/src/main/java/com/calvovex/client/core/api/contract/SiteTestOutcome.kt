/*
 * Lists site test outcomes, each encoded under its lowercase SerialName and handled by
 * SiteTestOutcomeSerializer instead of the generated serializer.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keeps generatedSerializer() available, which SiteTestOutcomeSerializer wraps.
 */
@KeepGeneratedSerializer
@Serializable(with = SiteTestOutcomeSerializer::class)
enum class SiteTestOutcome {
    @SerialName("ok")
    Ok,
    @SerialName("dns_failed")
    DnsFailed,
    @SerialName("timeout")
    Timeout,
    @SerialName("refused")
    Refused,
    @SerialName("reset")
    Reset,
    @SerialName("tls_failed")
    TlsFailed,
    @SerialName("http_error")
    HttpError,
    @SerialName("unknown")
    Unknown,
}
