package com.calvovex.client.core.demo

/**
 * How the demo connect plays out.
 */
enum class DemoConnect {
    /** Connects on the first try. */
    FirstTry,
    /** Connects through the fallback. */
    Fallback,
    /** Every try fails. */
    AllBlocked,
}
