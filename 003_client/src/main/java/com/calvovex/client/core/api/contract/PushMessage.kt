package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

/**
 * Device push payload. Only the type and the send time are required; the other
 * fields are optional and default to null when absent.
 */
@Serializable
data class PushMessage(
    val type: PushType,
    val serviceId: Long? = null,
    val configVersion: Int? = null,
    val ticketId: Long? = null,
    val title: String? = null,
    val body: String? = null,
    val sentAt: String,
)
