/*
 * Lists ten failure causes as plain enum constants with no attached data.
 */
package com.calvovex.client.core.engine

enum class FailCause {
    Blocked,
    ServicePaused,
    ServiceExpired,
    SwitchOff,
    TrafficExhausted,
    Handshake,
    ExitMismatch,
    NoNetwork,
    NodeUnreachable,
    CoreFailed,
}
