package com.calvovex.client.feature.config.ui

import com.calvovex.client.core.ui.components.Tone

/**
 * Everything the chain-check screen renders.
 */
data class ChainCheckState(
    val name: String,
    /** Tone and texts for the banner, or null when there is none. */
    val banner: Triple<Tone, String, String>?,
    val time: String?,
    val steps: List<CheckStep>,
    val left: CheckButton?,
    val right: CheckButton?,
)
