/*
 * Serializable record of one disconnect; errorCode and reconnectMs default to null when missing
 * from input.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

@Serializable
data class Disconnect(
    val at: String,
    val reason: DisconnectReason,
    val errorCode: ConnectErrorCode? = null,
    val reconnected: Boolean,
    val reconnectMs: Int? = null,
)
