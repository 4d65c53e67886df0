package com.calvovex.client.feature.config.ui

import androidx.compose.ui.text.AnnotatedString
import com.calvovex.client.feature.config.data.Latency

/**
 * One step in a check-result stream.
 */
data class CheckStep(
    val title: String,
    val text: AnnotatedString?,
    val tone: StepTone,
    val latency: Latency? = null,
    val plus: Boolean = false,
)
