package com.calvovex.client.core.notify

/** Posts a [NotifyEvent] to the platform notifier. Returns whether it was posted. */
interface EventPoster {
    /**
     * The Boolean is the only outcome callers get from a post.
     */
    fun post(event: NotifyEvent): Boolean
}
