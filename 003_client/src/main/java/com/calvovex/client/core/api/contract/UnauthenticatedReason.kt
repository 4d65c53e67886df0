/*
 * Reasons a request counts as unauthenticated, serialized by UnauthenticatedReasonSerializer using
 * the lowercase names below.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keeps the generated serializer so UnauthenticatedReasonSerializer can receive it.
 */
@KeepGeneratedSerializer
@Serializable(with = UnauthenticatedReasonSerializer::class)
enum class UnauthenticatedReason {
    @SerialName("missing") Missing,
    @SerialName("invalid") Invalid,
    @SerialName("expired") Expired,
    @SerialName("revoked") Revoked,
    @SerialName("unknown") Unknown,
}
