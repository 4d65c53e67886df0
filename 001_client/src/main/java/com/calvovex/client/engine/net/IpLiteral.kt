/*
 * Turns IP literal text into 4- or 16-byte arrays and back into canonical text. MiniHttp's checks
 * decide first whether a string is a literal, and the parsing below relies on that check before it
 * splits and converts.
 */
package com.calvovex.client.engine.net

/**
 * IP 字面量：判定、取字节、规范写法（IPv4 点分，IPv6 按 RFC 5952）。只认字面量，从不查 DNS。
 */
internal object IpLiteral {
    fun isIp(s: String): Boolean = bytes(s) != null

    /** IPv4 为 4 字节，IPv6 为 16 字节；不是字面量时为 null。 */
    fun bytes(s: String): ByteArray? = parseV4(s) ?: parseV6(s)

    fun parseV4(s: String): ByteArray? =
        if (MiniHttp.isIpv4Literal(s)) s.split('.').map { it.toInt().toByte() }.toByteArray() else null

    /** IPv6（可带 %scope、可带尾部 IPv4）→ 16 字节。 */
    fun parseV6(s0: String): ByteArray? {
        if (!MiniHttp.isIpv6Literal(s0)) return null
        // The zone after '%' is dropped, so fe80::1%eth0 and fe80::1 give the same bytes.
        val s = s0.substringBefore('%')
        val tail = s.substringAfterLast(':')
        // 尾部 IPv4 先换成两组十六进制
        val text = if ('.' in tail) {
            val b = parseV4(tail) ?: return null
            s.dropLast(tail.length) + "%x:%x".format(u16(b, 0), u16(b, 2))
        } else s
        val parts = text.split("::")
        val left = parts[0].split(':').filter { it.isNotEmpty() }
        val right = parts.getOrNull(1)?.split(':')?.filter { it.isNotEmpty() }.orEmpty()
        // For 2001:db8::1, left holds two groups and right one, so five zero groups fill the gap
        // to reach eight.
        val groups = left + List(8 - left.size - right.size) { "0" } + right
        return ByteArray(16) { i -> (groups[i / 2].toInt(16) shr (if (i % 2 == 0) 8 else 0)).toByte() }
    }

    fun format(b: ByteArray): String {
        if (b.size == 4) return b.joinToString(".") { (it.toInt() and 0xff).toString() }
        val g = List(8) { u16(b, it * 2) }
        // 最长的一段连续 0（至少两组）写成 ::，一样长取靠前的
        var best = -1
        // Starting at 1 means a lone zero group is never shortened to ::.
        var bestLen = 1
        var i = 0
        while (i < 8) {
            var j = i
            while (j < 8 && g[j] == 0) j++
            if (j - i > bestLen) { best = i; bestLen = j - i }
            i = maxOf(j, i + 1)
        }
        val hex = g.map { it.toString(16) }
        return if (best < 0) hex.joinToString(":")
        else hex.subList(0, best).joinToString(":") + "::" + hex.subList(best + bestLen, 8).joinToString(":")
    }

    private fun u16(b: ByteArray, i: Int): Int = ((b[i].toInt() and 0xff) shl 8) or (b[i + 1].toInt() and 0xff)
}
