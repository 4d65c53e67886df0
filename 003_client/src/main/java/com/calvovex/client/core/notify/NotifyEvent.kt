package com.calvovex.client.core.notify

/**
 * One local notification. [key] names the occurrence, so [FiredKeys] posts it only once.
 */
data class NotifyEvent(
    val key: String,
    val channel: NotifyChannel,
    val title: String,
    val body: String,
    val target: NotifyTarget,
)
