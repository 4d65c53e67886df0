/*
 * Percent-encodes the UTF-8 bytes of a string, keeping ASCII letters, digits and . - * _
 * unchanged.
 */
@file:JvmName("ClashClientKt")

package com.calvovex.client.engine.net

private const val HEX = "0123456789ABCDEF"

fun percentEncode(s: String): String {
    val sb = StringBuilder()
    for (b in s.encodeToByteArray()) {
        // Masking with 0xFF turns non-ASCII bytes into 128..255, so é becomes %C3%A9 in uppercase
        // hex.
        val i = b.toInt() and 0xFF; val c = i.toChar()
        if (c in 'a'..'z' || c in 'A'..'Z' || c in '0'..'9' || c == '.' || c == '-' || c == '*' || c == '_') sb.append(c)
        else sb.append('%').append(HEX[i shr 4]).append(HEX[i and 0xF])
    }
    return sb.toString()
}
