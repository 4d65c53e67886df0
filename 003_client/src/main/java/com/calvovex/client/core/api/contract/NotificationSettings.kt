/*
 * Holds notification toggles; decoding requires the three Booleans, while pushRegistered and
 * emailNote become null when absent.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

@Serializable
data class NotificationSettings(
    val expiryReminder: Boolean,
    val trafficLow: Boolean,
    val ticketReply: Boolean,
    val pushRegistered: Boolean? = null,
    val emailNote: String? = null,
)
