/*
 * Builds a 1-bit palette PNG in memory from a per-pixel predicate: it packs the bits, deflates
 * them and writes the chunks through ByteSink.
 */
package com.calvovex.client.core.util

import java.util.zip.Deflater

private val PNG_SIGNATURE = byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A)

/**
 * 二色 PNG（1 位调色板）：[dark] 为真的像素取 [darkRgb]，其余取 [lightRgb]；颜色为 0xRRGGBB。
 */
fun twoColorPng(w: Int, h: Int, dark: (Int, Int) -> Boolean, darkRgb: Int, lightRgb: Int): ByteArray {
    // For w = 10: 2 packed bytes plus the filter byte, so 3 bytes per row.
    val row = (w + 7) / 8 + 1 // 每行前一个滤波字节（0 = 无）
    val raw = ByteArray(row * h)
    for (y in 0 until h) for (x in 0 until w) {
        // Pixel x sets bit 7 - x % 8 of row byte 1 + x / 8; x = 9 gives byte 2, mask 0x40. Light
        // pixels stay 0, which is palette index 0.
        if (dark(x, y)) raw[y * row + 1 + x / 8] = (raw[y * row + 1 + x / 8].toInt() or (0x80 ushr (x % 8))).toByte()
    }
    val deflater = Deflater(Deflater.BEST_COMPRESSION).apply { setInput(raw); finish() }
    val idat = ByteSink()
    val buf = ByteArray(8192)
    // Only the bytes each deflate call produced are kept.
    while (!deflater.finished()) idat.bytes(buf.copyOf(deflater.deflate(buf)))
    deflater.end()
    val png = ByteSink()
    png.bytes(PNG_SIGNATURE)
    // 位深 1、色型 3（调色板）：索引 0 = 浅色，1 = 暗色
    png.chunk("IHDR", ByteSink().apply { int(w); int(h); byte(1); byte(3); byte(0); byte(0); byte(0) }.toByteArray())
    png.chunk("PLTE", ByteSink().apply { rgb(lightRgb); rgb(darkRgb) }.toByteArray())
    png.chunk("IDAT", idat.toByteArray())
    png.chunk("IEND", ByteArray(0))
    return png.toByteArray()
}
