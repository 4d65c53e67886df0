package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

/**
 * Error envelope from the backend. Only [error], [code] and [message] are required;
 * the remaining fields are optional details.
 */
@Serializable
public data class ApiErrorBody(
    @Serializable(with = ErrorKeySerializer::class)
    val error: ErrorKey,
    val code: String,
    val message: String,
    @Serializable(with = UnauthenticatedReasonSerializer::class)
    val reason: UnauthenticatedReason? = null,
    val fields: Map<String, List<String>>? = null,
    val retryAfterSec: Int? = null,
    val attemptsLeft: Int? = null,
    @Serializable(with = ServiceStatusSerializer::class)
    val status: ServiceStatus? = null,
    val statusLabel: String? = null,
    val verdict: Verdict? = null,
    val openTicketId: Long? = null,
    val downloadUrl: String? = null,
    val limitBytes: Long? = null,
)
