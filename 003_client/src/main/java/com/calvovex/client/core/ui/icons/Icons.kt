/*
 * Composables that draw the app's icons at a requested size and tint. NmIconView fetches a cached
 * vector from NmIcons.vector for the icon and stroke width and passes it to the Material3 Icon.
 * The glyph overload and SpinnerIcon both route through NmIconView. SpinnerIcon adds an endless
 * rotation except in preview. DashedDot does not use the vector set and paints a dashed ring
 * straight onto a Canvas.
 */
package com.calvovex.client.core.ui.icons

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun NmIconView(
    icon: NmIcon,
    modifier: Modifier = Modifier,
    size: Dp = 18.dp,
    tint: Color = LocalContentColor.current,
    stroke: Float = 2f,
    contentDescription: String? = null,
) {
    // The caller's modifier comes first and the size is appended after it, so a caller cannot
    // override the size through the modifier.
    Icon(
        imageVector = NmIcons.vector(icon, stroke),
        contentDescription = contentDescription,
        modifier = modifier.size(size),
        tint = tint,
    )
}

/** Draws a [NmGlyph] as its icon. */
@Composable
fun NmIcon(glyph: NmGlyph, modifier: Modifier = Modifier, size: Dp = 18.dp, tint: Color = LocalContentColor.current) =
    NmIconView(glyph.icon, modifier, size, tint)

@Composable
fun SpinnerIcon(
    modifier: Modifier = Modifier,
    size: Dp = 16.dp,
    tint: Color = LocalContentColor.current,
) {
    // В режиме предпросмотра анимация не запускается — рисуем статичную иконку.
    if (LocalInspectionMode.current) {
        NmIconView(NmIcon.Spin, modifier, size, tint)
        // Returning here keeps the infinite transition below from being created in preview.
        return
    }
    val t = rememberInfiniteTransition(label = "spin")
    // The angle runs linearly from 0 to 360 over 1000 ms and then restarts, giving one full turn
    // per second at a steady speed. Because 360 and 0 look the same, the restart shows no jump.
    val angle by t.animateFloat(
        0f, 360f,
        animationSpec = infiniteRepeatable(tween(1000, easing = LinearEasing), RepeatMode.Restart),
        label = "angle",
    )
    NmIconView(NmIcon.Spin, modifier.rotate(angle), size, tint)
}

@Composable
fun DashedDot(modifier: Modifier = Modifier, size: Dp = 16.dp, tint: Color = LocalContentColor.current) {
    Canvas(modifier = modifier.size(size)) {
        // Единица сетки 24x24, масштабированная под фактический размер холста.
        val s = this.size.minDimension / 24f
        // At 16.dp on a density of 2, the canvas is 32 px, so s is about 1.33. That gives a radius
        // of 12 px, a 2.67 px stroke, and dashes of about 3.47 px with gaps of 4.27 px.
        drawCircle(
            color = tint,
            radius = 9f * s,
            style = Stroke(
                width = 2f * s,
                cap = StrokeCap.Round,
                pathEffect = PathEffect.dashPathEffect(floatArrayOf(2.6f * s, 3.2f * s)),
            ),
        )
    }
}
