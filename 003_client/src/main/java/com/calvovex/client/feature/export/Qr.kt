/*
 * Turns text into a QR matrix through an encoder held in a composition local, then either draws it
 * on a Canvas or renders it as a two-colour PNG. The default encoder returns null, so QrCode draws
 * nothing until a platform provides an encoder.
 */
package com.calvovex.client.feature.export

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color

import com.calvovex.client.core.util.twoColorPng
import com.calvovex.client.platform.QrMatrix

/** QR 矩阵编码器；默认返回 null，由平台注入。 */
val LocalQrEncoder: ProvidableCompositionLocal<(String) -> QrMatrix?> =
    staticCompositionLocalOf<(String) -> QrMatrix?> {
        { null }
    }

/**
 * 用 Canvas 绘制 QR 码。
 * 矩阵由 [LocalQrEncoder] 提供；为 null 时不绘制。
 */
@Composable
fun QrCode(
    text: String,
    modifier: Modifier = Modifier,
    quiet: Int = 2,
    color: Color = Color(0xFF0D1117),
) {
    val encode = LocalQrEncoder.current
    // The matrix is encoded again only when the text or the encoder changes.
    val m = remember(text, encode) { encode(text) }
    Canvas(modifier) {
        if (m == null) return@Canvas // 无编码器/失败：不造空白码，静默占位
        // With a 21-module matrix and quiet 2, the code spans 25 cells, so each cell is one 25th
        // of the canvas's shorter side.
        val cells = m.size + quiet * 2
        val cell = size.minDimension / cells
        for (y in 0 until m.size) {
            for (x in 0 until m.size) {
                if (m[x, y]) {
                    // Each square is drawn 2% larger than its cell so that neighbouring dark
                    // modules overlap and leave no hairline gaps.
                    drawRect(color, topLeft = Offset((x + quiet) * cell, (y + quiet) * cell), size = Size(cell * 1.02f, cell * 1.02f))
                }
            }
        }
    }
}

/**
 * QR 矩阵 → PNG bytes。
 * 二值：暗=#0D1117 / 浅=#FFFFFF + quiet 静区。scale=每码元像素，quiet=静区码元。
 */
fun qrPng(m: QrMatrix, scale: Int = 16, quiet: Int = 4): ByteArray {
    val n = m.size
    val dim = (n + 2 * quiet) * scale
    return twoColorPng(
        dim, dim,
        { px, py ->
            val cx = px / scale - quiet
            val cy = py / scale - quiet
            cx in 0..<n && cy in 0..<n && m[cx, cy]
        },
        0x0D1117,
        0xFFFFFF,
    )
}
