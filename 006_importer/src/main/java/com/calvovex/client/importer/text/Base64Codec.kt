/*
 * Converts between bytes and Base64 text. decode reads only the standard alphabet through a
 * 256-entry lookup table, packing four 6-bit values into one 24-bit group, and returns null on any
 * malformed input. encode writes either the standard or the URL-safe alphabet, with optional '='
 * padding.
 */
package com.calvovex.client.importer.text

internal object Base64Codec {
    private const val STD = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
    private const val URL = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_"

    /**
     * Maps each character code to its 6-bit value. '=' is marked -2 and every other code -1, so
     * one lookup tells data, padding and invalid characters apart.
     */
    private val fromStd = IntArray(256) { -1 }.also { t ->
        STD.forEachIndexed { i, c -> t[c.code] = i }
        t['='.code] = -2
    }

    fun decode(s: String): ByteArray? {
        val n = s.length
        val out = ByteArray(n / 4 * 3 + 3)
        var dp = 0
        var bits = 0
        // shiftTo steps through 18, 12, 6 and 0 as characters arrive; after the fourth character
        // it drops below zero, and the group is flushed as three bytes.
        var shiftTo = 18
        var sp = 0
        while (sp < n) {
            val ch = s[sp++]
            val b = if (ch.code < 256) fromStd[ch.code] else -1
            when {
                b >= 0 -> {
                    bits = bits or (b shl shiftTo)
                    shiftTo -= 6
                    if (shiftTo < 0) {
                        out[dp++] = (bits shr 16).toByte()
                        out[dp++] = (bits shr 8).toByte()
                        out[dp++] = bits.toByte()
                        shiftTo = 18
                        bits = 0
                    }
                }
                b == -2 -> {
                    // Padding after two pending characters (shiftTo 6) must be '=='. Padding with
                    // no pending characters is rejected.
                    if ((shiftTo == 6 && (sp == n || s[sp++] != '=')) || shiftTo == 18) return null
                    break
                }
                else -> return null
            }
        }
        // a single leftover character cannot form a byte
        when (shiftTo) {
            0 -> { out[dp++] = (bits shr 16).toByte(); out[dp++] = (bits shr 8).toByte() }
            // For example, in "TQ==" T=19 and Q=16 leave shiftTo at 6, and bits shr 16 gives 77, a
            // single byte.
            6 -> out[dp++] = (bits shr 16).toByte()
            12 -> return null
        }
        // Any text after the padding makes the input invalid.
        if (sp < n) return null
        return out.copyOf(dp)
    }

    fun encode(src: ByteArray, urlSafe: Boolean = false, padding: Boolean = true): String {
        val table = if (urlSafe) URL else STD
        val sb = StringBuilder((src.size + 2) / 3 * 4)
        var i = 0
        while (i + 3 <= src.size) {
            val v = ((src[i].toInt() and 0xFF) shl 16) or
                    ((src[i + 1].toInt() and 0xFF) shl 8) or
                    (src[i + 2].toInt() and 0xFF)
            sb.append(table[v ushr 18 and 63]).append(table[v ushr 12 and 63])
                .append(table[v ushr 6 and 63]).append(table[v and 63])
            i += 3
        }
        val left = src.size - i
        if (left > 0) {
            val b0 = src[i].toInt() and 0xFF
            sb.append(table[b0 ushr 2])
            if (left == 1) {
                // A single trailing byte puts its low 2 bits at the top of the second character;
                // for example, 0x4D gives T, Q, then '=='.
                sb.append(table[(b0 shl 4) and 63])
                if (padding) sb.append("==")
            } else {
                val b1 = src[i + 1].toInt() and 0xFF
                sb.append(table[(b1 shr 4) or ((b0 shl 4) and 63)])
                sb.append(table[(b1 shl 2) and 63])
                if (padding) sb.append('=')
            }
        }
        return sb.toString()
    }
}
