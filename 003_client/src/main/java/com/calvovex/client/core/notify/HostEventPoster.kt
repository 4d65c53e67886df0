/*
 * Adapts each NotifyEvent to a single host Notifier call and returns that call's result as-is.
 */
package com.calvovex.client.core.notify

import com.calvovex.client.platform.Notifier

/** Production [EventPoster] over the host [Notifier]. */
class HostEventPoster(private val notifier: Notifier) : EventPoster {
    /**
     * The event key becomes the notification id, and NotifyLinks encodes the target into the
     * deeplink string.
     */
    override fun post(event: NotifyEvent): Boolean = notifier.post(
        id = event.key,
        channel = event.channel.id,
        title = event.title,
        body = event.body,
        deeplink = NotifyLinks.encode(event.target),
    )
}
