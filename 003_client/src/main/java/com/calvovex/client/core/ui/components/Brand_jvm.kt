/*
 * Resolves each BrandArt value to its bundled drawable through Compose resources, so callers such
 * as Logo choose art by enum instead of by resource.
 */
package com.calvovex.client.core.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.nm_logo
import com.calvovex.client.resources.nm_logo_white
import com.calvovex.client.resources.nm_mark
import org.jetbrains.compose.resources.painterResource

/**
 * Must be called during composition; the when is exhaustive, so adding a BrandArt value will not
 * compile until it is mapped here.
 */
@Composable
fun brandPainter(art: BrandArt): Painter = painterResource(
    when (art) {
        BrandArt.Logo -> Res.drawable.nm_logo
        BrandArt.LogoWhite -> Res.drawable.nm_logo_white
        BrandArt.Mark -> Res.drawable.nm_mark
    },
)
