/*
 * Carries three optional notification switches, each defaulting to null when not given.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

@Serializable
data class NotificationSettingsUpdate(
    val expiryReminder: Boolean? = null,
    val trafficLow: Boolean? = null,
    val ticketReply: Boolean? = null,
)
