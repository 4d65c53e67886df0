package com.calvovex.client.engine.select

/**
 * What the bundled core supports.
 */
object CoreSupport {
    /**
     * Core version.
     */
    const val VERSION = "1.13.12"

    /**
     * Outbound protocol types this core can run.
     */
    val OUTBOUND_TYPES = setOf(
        "vless", "vmess", "trojan",
        "shadowsocks",
        "hysteria2", "hysteria",
        "tuic", "anytls",
        "socks", "http",
        "shadowtls", "ssh",
        "wireguard",
    )

    /**
     * True when [version] is >= the minimum required version [min] (dotted
     * numeric compare; a suffix on a component counts only its leading digits).
     * A missing/blank [min] means no minimum.
     */
    fun atLeast(version: String, min: String?): Boolean {
        if (min.isNullOrBlank()) return true
        val a = parts(version)
        val b = parts(min)
        for (i in 0 until maxOf(a.size, b.size)) {
            // Missing components count as 0, so "1.13" equals "1.13.0".
            val x = a.getOrElse(i) { 0 }
            val y = b.getOrElse(i) { 0 }
            // The first differing component decides, so "1.13.12" vs "1.14" stops at 13 < 14.
            if (x != y) return x > y
        }
        return true // equal
    }

    /**
     * A leading "v" is dropped, and "1.13.12-beta" becomes [1, 13, 12, 0], which equals "1.13.12".
     */
    private fun parts(v: String): List<Int> =
        v.trim().removePrefix("v").split('.', '-', '+').map { p ->
            p.takeWhile { it.isDigit() }.toIntOrNull() ?: 0
        }

}
