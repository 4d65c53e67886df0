/*
 * Adds a modifier that strokes a dashed rounded rectangle behind the content, inset by half the
 * stroke width so the whole stroke stays inside the element's bounds.
 */
package com.calvovex.client.core.ui.components

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Draw a dashed rounded-rect border in [color], drawn via [drawBehind].
 */
fun Modifier.dashedBorder(
    color: Color,
    radius: Dp,
    width: Dp = 1.dp,
    dash: Dp = 4.dp,
    gap: Dp = 3.dp,
): Modifier =
    drawBehind {
        // A stroke is centred on its path, so a 2px width puts the path at (1,1) and shrinks its
        // size by 2px, which keeps both sides of the stroke inside.
        val w = width.toPx()
        // The corner radius drops by half the stroke, so a radius of 8px with a 2px stroke gives a
        // 7px path whose outer edge follows 8px; the dash array alternates dash length on and gap
        // length off.
        drawRoundRect(
            color = color,
            topLeft = Offset(w / 2, w / 2),
            size =
                Size(
                    size.width - w,
                    size.height - w,
                ),
            cornerRadius =
                CornerRadius(
                    radius.toPx() - w / 2,
                    radius.toPx() - w / 2,
                ),
            style =
                Stroke(
                    width = w,
                    pathEffect = PathEffect.dashPathEffect(floatArrayOf(dash.toPx(), gap.toPx())),
                ),
        )
    }
