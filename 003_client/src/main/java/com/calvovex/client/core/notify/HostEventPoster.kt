package com.calvovex.client.core.notify

import com.calvovex.client.platform.Notifier

/** Production [EventPoster] over the host [Notifier]. */
class HostEventPoster(private val notifier: Notifier) : EventPoster {
    /**
     * The notifier gets the channel's id string rather than the enum name, and the target encoded
     * as a link URL.
     */
    override fun post(event: NotifyEvent): Boolean = notifier.post(
        key = event.key,
        channel = event.channel.id,
        title = event.title,
        message = event.body,
        linkUrl = NotifyLinks.encode(event.target),
    )
}
