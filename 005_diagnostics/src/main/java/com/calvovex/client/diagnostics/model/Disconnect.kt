/*
 * Records one disconnect event with its time, reason, optional error code and reconnection
 * outcome.
 */
package com.calvovex.client.diagnostics.model

import kotlinx.serialization.Serializable

/**
 * Decoding needs at, reason and reconnected; a missing errorCode or reconnectMs becomes null.
 */
@Serializable
data class Disconnect(
    val at: String,
    val reason: String,
    val errorCode: String? = null,
    val reconnected: Boolean,
    val reconnectMs: Long? = null,
)
