/*
 * The title and body text produced for one notification.
 */
package com.calvovex.client.core.notify

data class NotifyText(
    val title: String,
    val body: String,
)
