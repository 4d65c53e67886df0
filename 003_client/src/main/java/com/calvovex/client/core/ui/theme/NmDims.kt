package com.calvovex.client.core.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Shared layout dimensions. */
object NmDims {
    val pageGutter: Dp = 16.dp
    val cardGap: Dp = 28.dp
    val cardRadius: Dp = 14.dp
    val appBarHeight: Dp = 56.dp
    val navHeight: Dp = 66.dp
    val buttonHeight: Dp = 44.dp
    /**
     * Compact variant, 10dp shorter than buttonHeight (44 − 34 = 10).
     */
    val buttonSmHeight: Dp = 34.dp
}
