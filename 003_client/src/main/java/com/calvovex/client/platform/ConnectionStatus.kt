package com.calvovex.client.platform

/**
 * What the host's connection actually did. [phase] is the connection state; [label] is what to show.
 */
data class ConnectionStatus(val phase: Phase, val label: String) {
    /**
     * Branch on phase rather than label, since label is display text only.
     */
    enum class Phase { Disconnected, Connecting, Connected, Failed }
}
