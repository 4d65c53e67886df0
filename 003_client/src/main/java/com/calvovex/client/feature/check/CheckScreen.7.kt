package com.calvovex.client.feature.check

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.dp
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.icons.NmIconView
import com.calvovex.client.core.ui.theme.Nm

/**
 * Re-applies this string's span styles with every span's foreground
 * color replaced by [color], so one color carries the whole line.
 * A string without spans is returned unchanged.
 */
private fun AnnotatedString.withLineColor(color: Color): AnnotatedString {
    if (spanStyles.isEmpty()) return this
    return buildAnnotatedString {
        // Only the plain text and span styles are carried over; paragraph styles and annotations
        // are not.
        append(text)
        for (s in spanStyles) {
            addStyle(s.item.copy(color = color), s.start, s.end)
        }
    }
}

@Composable
internal fun MatrixDot(ok: Boolean?, inUse: Boolean) {
    val c = Nm.colors
    val ring = c.navy
    // A null result gets neutral colors and no icon; fg goes unused then.
    val (bg, fg) = when (ok) {
        true -> c.okBg to c.ok
        false -> c.badBg to c.bad
        null -> c.soft to c.faint
    }
    Box(
        modifier = Modifier
            .size(20.dp)
            .drawBehind {
                // The ring is drawn before the clipped fill, so the fill covers its inner half and
                // only the outer 1.5dp, outside the 20dp box, shows. Dash intervals are pixels, so
                // dash length varies with density.
                if (inUse) {
                    drawCircle(
                        color = ring,
                        radius = size.minDimension / 2f,
                        style = Stroke(
                            width = 3.dp.toPx(),
                            pathEffect = PathEffect.dashPathEffect(
                                floatArrayOf(4f, 3f),
                                phase = 0f
                            )
                        )
                    )
                }
            }
            .clip(CircleShape)
            .background(bg),
        contentAlignment = Alignment.Center
    ) {
        if (ok != null) {
            NmIconView(
                icon = if (ok) NmIcon.Check else NmIcon.X,
                size = 12.dp,
                tint = fg,
                strokeWidth = 3f
            )
        }
    }
}
