/*
 * Holds a single port or an inclusive port range and parses separator-delimited lists of them.
 * parseList checks every part itself and returns null rather than letting the constructor's
 * require throw, while text and listText write ranges back using '-' and ','.
 */
package com.calvovex.client.importer.model

/** 单口或范围端口（如 `20000-50000` / `443:8443`）。 */
data class PortRange(val start: Int, val end: Int) {
    init {
        // Throws IllegalArgumentException on bad bounds, so callers outside parseList must
        // validate input first.
        require(start in 1..65535 && end in start..65535) { "端口范围不对：$start-$end" }
    }
    val isSingle: Boolean get() = start == end
    fun text(): String = if (isSingle) start.toString() else "$start-$end"

    companion object {
        /** "443,2053-2096" / "443/2053" 这类列表 → 范围列表；任一段非法返回 null。 */
        fun parseList(text: String): List<PortRange>? {
            val parts = text.split(',', '/', ';').map { it.trim() }.filter { it.isNotEmpty() }
            if (parts.isEmpty()) return null
            return parts.map { part ->
                val sep = part.indexOfAny(charArrayOf('-', ':'))
                if (sep < 0) {
                    val p = part.toIntOrNull() ?: return null
                    if (p !in 1..65535) return null
                    PortRange(p, p)
                } else {
                    val a = part.substring(0, sep).trim().toIntOrNull() ?: return null
                    val b = part.substring(sep + 1).trim().toIntOrNull() ?: return null
                    if (a !in 1..65535 || b !in 1..65535 || b < a) return null
                    PortRange(a, b)
                }
            }
        }

        /** 逗号连接的文本格式：`a,b-c` */
        fun listText(ranges: List<PortRange>): String =
            ranges.joinToString(",") { it.text() }
    }
}
