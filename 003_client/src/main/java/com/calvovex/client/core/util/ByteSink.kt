/*
 * Collects bytes in a self-growing array for hand-built PNG output; every writer funnels into
 * byte, multi-byte values are written big-endian, and toByteArray copies only the filled part.
 */
package com.calvovex.client.core.util

/** 手搓 PNG 的字节汇（平台无关）。 */
internal class ByteSink {
    private var buf = ByteArray(256)
    private var n = 0

    fun byte(b: Int) {
        if (n == buf.size) {
            buf = buf.copyOf(buf.size * 2)
        }
        buf[n++] = b.toByte()
    }

    fun bytes(b: ByteArray) = b.forEach { byte(it.toInt()) }

    fun int(v: Int) {
        // 0x01020304 yields 01 02 03 04; toByte keeps only each shift's low byte.
        byte(v ushr 24); byte(v ushr 16); byte(v ushr 8); byte(v)
    }

    fun rgb(v: Int) {
        byte(v ushr 16); byte(v ushr 8); byte(v)
    }

    fun chunk(type: String, data: ByteArray) { // [len][type][data][crc32(type+data)]，见 PNG 规范
        val t = type.encodeToByteArray()
        int(data.size)
        bytes(t)
        bytes(data)
        int(crc32(t + data))
    }

    fun toByteArray(): ByteArray = buf.copyOf(n)
}
