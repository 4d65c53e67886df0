package com.calvovex.client.engine.select

/** How a selection is applied, with its wire name. */
enum class AppliedVia(val wire: String) {
    /**
     * The wire strings, not the constant names, are the external form.
     */
    IDLE("idle"),
    NO_RECONNECT("no_reconnect"),
    AUTO_RECONNECT("auto_reconnect"),
    USER_TAP("user_tap"),
}
