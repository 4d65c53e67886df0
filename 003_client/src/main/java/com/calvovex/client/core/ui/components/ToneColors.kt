package com.calvovex.client.core.ui.components

import androidx.compose.ui.graphics.Color

/**
 * Resolved status colours: the foreground [fg], its background wash [bg], and the
 * accent-dot colour [dot]. Named fields instead of a positional triple so the
 * colours can't be silently swapped.
 */
private data class ToneColors(val fg: Color, val bg: Color, val dot: Color)
