/*
 * Draws the brand mark as a vector Painter. onDraw works out one uniform scale and offset from the
 * source bounding box, then drawQuad maps each quad's source corners through them and fills a
 * closed path.
 */
package com.calvovex.client.desktop

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter

/**
 * 面板里的品牌印记：矢量 Painter，由三条四边形组成；
 * 外侧两条用固定的灰色，中间一条用传入的颜色。
 */
internal class LogoMark internal constructor(
    private val color: Color,
) : Painter() {
    override val intrinsicSize: Size = Size(32f, 32f)

    override fun DrawScope.onDraw() {
        // 按原稿包络盒等比缩放、居中，并留一点边距。
        val s = minOf(size.width * 0.92f / SRC_W, size.height * 0.80f / SRC_H)
        // These offsets put the source centre (45, 40) at the canvas centre. With s≈0.376 on
        // 32x32, ox≈16-16.94≈-0.94 and oy≈16-15.06≈0.94.
        val ox = size.width / 2f - (SRC_CX * s)
        val oy = size.height / 2f - (SRC_CY * s)

        // 按顺序绘制，后画的盖在先画的上面。
        drawQuad(ox, s, oy, floatArrayOf(6f, 74f, 16f, 6f, 30f, 6f, 20f, 74f), SIDE)   // 左侧
        drawQuad(ox, s, oy, floatArrayOf(33.5f, 6f, 46f, 6f, 61.6f, 40.5f, 58.2f, 63.6f), color)   // 中间
        drawQuad(ox, s, oy, floatArrayOf(60f, 74f, 70f, 6f, 84f, 6f, 74f, 74f), SIDE)   // 右侧
    }

    /** p 依次是四个角的原稿坐标 [x1,y1, x2,y2, x3,y3, x4,y4]，连成闭合路径后填色。 */
    private fun DrawScope.drawQuad(ox: Float, s: Float, oy: Float, p: FloatArray, color: Color) {
        val path = Path().apply {
            moveTo(ox + p[0] * s, oy + p[1] * s)
            lineTo(ox + p[2] * s, oy + p[3] * s)
            lineTo(ox + p[4] * s, oy + p[5] * s)
            lineTo(ox + p[6] * s, oy + p[7] * s)
            close()
        }
        drawPath(path, color)
    }

    private companion object {
        val SIDE = Color(0xFF8B949E)

        // 原稿上 logo 的包络尺寸与中心点，缩放和居中都以此为准。
        private const val SRC_W = 78f
        private const val SRC_H = 68f
        private const val SRC_CX = 45f
        private const val SRC_CY = 40f
    }
}
