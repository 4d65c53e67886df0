/*
 * Holds a profile's access state for kotlinx serialization, with status and reason decoded through
 * custom serializers.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

/**
 * Only connectable, status and statusLabel must be present when decoding; every other field
 * defaults to null.
 */
@Serializable
data class ProfileAccess(
    val connectable: Boolean,
    @Serializable(with = ServiceStatusSerializer::class)
    val status: ServiceStatus,
    val statusLabel: String,
    @Serializable(with = StatusReasonSerializer::class)
    val statusReason: StatusReason? = null,
    val statusNote: String? = null,
    val resumeAt: String? = null,
    val resumeDisplay: String? = null,
    val whitelist: AccessWhitelist? = null,
)
