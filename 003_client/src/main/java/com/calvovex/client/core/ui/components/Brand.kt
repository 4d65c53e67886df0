package com.calvovex.client.core.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.calvovex.client.core.ui.theme.Nm
import androidx.compose.ui.unit.Dp

/**
 * Brand logo image at the given [height], keeping the logo's aspect ratio.
 * Pass [white] to force the reversed logo regardless of the ambient theme.
 */
@Composable
fun Logo(height: Dp, modifier: Modifier = Modifier, white: Boolean = false) {
    // A dark theme always gets the white logo; the white flag forces it on light themes too.
    val painter = brandPainter(if (white || Nm.colors.isDark) BrandArt.LogoWhite else BrandArt.Logo)
    // Width follows height by the fixed ratio, e.g. a 20dp height gives about 105.75dp width.
    Image(
        painter = painter,
        contentDescription = "CalvoVex",
        modifier = modifier.height(height).aspectRatio(5.2876105f),
    )
}
