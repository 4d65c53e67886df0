package com.calvovex.client.core.notify

/** The user's reminder switches (expiry, low traffic, ticket reply). */
data class NotifySwitches(
    val expiry: Boolean,
    val traffic: Boolean,
    val ticket: Boolean,
)
