/*
 * Draws a frame over a BoxWithConstraints. Overlay chooses the square's side from the available
 * width, and a full-size Canvas then runs drawQrFrame. That function darkens everything outside a
 * centred rounded square and calls drawCorner four times to stroke white corner brackets.
 */
package com.calvovex.client.feature.config.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.min

@Suppress("unused")
object QrFrame {

  internal val Overlay: @Composable BoxWithConstraintsScope.() -> Unit = {
      val side = min(maxWidth.value * 0.68f, 280f).dp
      Canvas(Modifier.fillMaxSize()) { drawQrFrame(side) }
  }

  // Draws one L-shaped corner bracket with a rounded elbow; dx/dy give the direction of its arms.
  private fun DrawScope.drawCorner(st: Stroke, len: Float, r: Float, x: Float, y: Float, dx: Float, dy: Float) {
      val p = Path()
      // The path starts at the far end of the vertical arm and stops r short of the corner. It
      // then curves through the corner point, used as the control point, and runs out along the
      // horizontal arm.
      p.moveTo(x, y + dy * len)
      p.lineTo(x, y + dy * r)
      p.quadraticTo(x, y, x + dx * r, y)
      p.lineTo(x + dx * len, y)
      drawPath(p, Color.White, style = st)
  }

  // Dims everything outside a centred rounded square and marks its corners.
  private fun DrawScope.drawQrFrame(side: Dp) {
      val w = side.toPx()
      val left = ((size.width - w) / 2)
      // The square is centred horizontally but lifted 24 dp above the vertical centre.
      val top = ((size.height - w) / 2) - 24.dp.toPx()
      // The same r rounds both the hole and the bracket elbows, so the brackets follow the hole's
      // edge.
      val r = 18.dp.toPx()
      val frameP = Path()
      // With EvenOdd, the area covered by both the full rect and the rounded square stays
      // unfilled, which leaves a clear hole.
      frameP.fillType = PathFillType.EvenOdd
      frameP.addRect(Rect(Offset.Zero, size))
      frameP.addRoundRect(RoundRect(left, top, left + w, top + w, CornerRadius(r)))
      drawPath(frameP, Color.Black.copy(alpha = 0.45f))
      val len = 34.dp.toPx()
      val stroke = Stroke(width = 4.dp.toPx(), cap = StrokeCap.Round)
      // The signs point each bracket's arms inward. For example, the top-right corner uses dx of
      // -1, so its horizontal arm extends left.
      drawCorner(stroke, len, r, left, top, 1.0f, 1.0f)
      drawCorner(stroke, len, r, left + w, top, -1.0f, 1.0f)
      drawCorner(stroke, len, r, left, top + w, 1.0f, -1.0f)
      drawCorner(stroke, len, r, left + w, top + w, -1.0f, -1.0f)
  }
}
