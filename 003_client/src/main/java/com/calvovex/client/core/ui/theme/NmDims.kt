package com.calvovex.client.core.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Shape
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

// Radius, shape and spacing names the config screens use, mapped onto the values above and
// the components' corners (6dp pills and tags, 12dp buttons and banners).
object NmRadius {
    val xs: Shape = RoundedCornerShape(1.dp)
}

object NmShape {
    val sm: Shape = RoundedCornerShape(6.dp)
    val lg: Shape = RoundedCornerShape(12.dp)
}

object NmSpace {
    val sm: Dp = 8.dp
    val md: Dp = 12.dp
}
