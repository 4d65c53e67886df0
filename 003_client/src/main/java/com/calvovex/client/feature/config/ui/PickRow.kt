/*
 * Describes one pickable entry with a key, display name, styled subtitle, optional latency, and
 * in-chain and current flags.
 */
package com.calvovex.client.feature.config.ui

import androidx.compose.ui.text.AnnotatedString
import com.calvovex.client.feature.config.data.Latency

data class PickRow(
    val key: String,
    val name: String,
    val sub: AnnotatedString,
    val latency: Latency?,
    val inChain: Boolean,
    val current: Boolean,
)
