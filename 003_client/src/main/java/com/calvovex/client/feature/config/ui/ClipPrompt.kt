package com.calvovex.client.feature.config.ui

/** A clipboard payload surfaced for confirmation. */
sealed interface ClipPrompt {
    /**
     * Holds the count and protocols for the prompt along with the raw text.
     */
    data class Nodes(val count: Int, val protocols: String, val text: String) : ClipPrompt

    data class Subscription(val url: String) : ClipPrompt
}
