package com.calvovex.client.core.notify

/** The notification channels the engine posts to. */
enum class NotifyChannel(val id: String) {
    /**
     * These id strings are what the notifier receives, so changing one changes the host channel.
     */
    Update("update"),
    Notice("notice"),
    Expiry("expiry"),
    Traffic("traffic"),
    Ticket("ticket"),
}
