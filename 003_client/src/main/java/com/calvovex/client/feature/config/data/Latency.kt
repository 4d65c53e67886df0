package com.calvovex.client.feature.config.data

/**
 * Latency of a config: being measured, timed out, or measured in milliseconds.
 * A stored value below zero means a timeout.
 */
sealed interface Latency {
    data object Testing : Latency

    data object Timeout : Latency

    data class Ms(val ms: Int) : Latency

    companion object {
        /**
         * Zero maps to Ms(0), not Timeout; for example, -1 becomes Timeout.
         */
        fun of(stored: Int?): Latency? = when {
            stored == null -> null
            stored < 0 -> Timeout
            else -> Ms(stored)
        }
    }
}
