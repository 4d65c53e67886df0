package com.calvovex.client.core.demo

/** How the demo reacts to a remote change: reconnect on its own, or wait for a tap. */
enum class DemoRemoteChange {
    /** Reconnects on its own — no action needed. */
    AutoReconnect,
    /** Waits for a tap before reconnecting. */
    NeedsTap,
}
