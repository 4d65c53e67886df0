/*
 * Normalises the fields every link parser shares: a required field that is missing, malformed or
 * unsupported ends the link through Skip.missing, Skip.invalid or Skip.feature, while an optional
 * field comes back as null or an empty list. Values are trimmed and, for methods, flows and
 * fingerprints, lowercased before they are checked, and a valid value is returned in that
 * normalised form. ssMethods is an ordered set, so the manual form lists the methods in the order
 * written here. Durations reduce to whole seconds and bandwidths to Mbps, returning null when the
 * unit is unknown.
 */
package com.calvovex.client.importer.link

import com.calvovex.client.importer.model.PortRange
import com.calvovex.client.importer.text.Hosts

/**
 * 各解析器共用的字段归一化：必填字段缺失或值不对时用 [Skip] 抛出，可选字段给 null / 空。
 */
object Normalize {

    /** 本 app 支持的 Shadowsocks 加密方式（手动表单的选项也取自这里）。 */
    val ssMethods: Set<String> = linkedSetOf(
        "aes-128-gcm", "aes-192-gcm", "aes-256-gcm",
        "chacha20-ietf-poly1305", "xchacha20-ietf-poly1305",
        "2022-blake3-aes-128-gcm", "2022-blake3-aes-256-gcm", "2022-blake3-chacha20-poly1305",
        "none",
    )

    /**
     * A fingerprint not in this set becomes null rather than ending the link.
     */
    private val fingerprints = setOf(
        "chrome", "firefox", "edge", "safari", "360", "qq", "ios", "android", "random", "randomized",
    )

    /**
     * Hex groups of 8-4-4-4-12 in either case; matches() requires the whole string to fit.
     */
    private val uuidPattern = Regex("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}")

    /** 没写 TUIC 心跳时用的秒数。 */
    private const val DEFAULT_HEARTBEAT_SECONDS = 10

    /** 名字为空时用「地址:端口」。 */
    fun name(raw: String?, server: String, port: Int): String =
        raw?.trim()?.takeIf { it.isNotEmpty() } ?: Hosts.joinHostPort(server, port)

    /** 去掉 IPv6 的方括号；要是域名或 IP。 */
    fun host(raw: String?): String {
        // Trims, then strips one leading "[" and one trailing "]": "[::1]" gives "::1".
        val h = raw?.trim()?.removePrefix("[")?.removeSuffix("]")
        if (h.isNullOrEmpty()) Skip.missing("地址")
        if (!Hosts.isValidHost(h)) Skip.invalid("地址不对（$h）")
        return h
    }

    fun port(raw: String?): Int {
        val p = raw?.trim()
        if (p.isNullOrEmpty()) Skip.missing("端口")
        // "443" gives 443; "0", "70000" and "abc" are all invalid.
        return p.toIntOrNull()?.takeIf { it in 1..65535 } ?: Skip.invalid("端口不对（$p）")
    }

    fun isUuid(s: String): Boolean = uuidPattern.matches(s)

    fun uuid(raw: String?): String {
        val u = raw?.trim()
        if (u.isNullOrEmpty()) Skip.missing(" UUID")
        // Case is kept as written; no lowercasing is done here.
        if (!isUuid(u)) Skip.invalid("UUID 格式不对")
        return u
    }

    /** 只认 xtls-rprx-vision；空为 null。 */
    fun flow(raw: String?): String? {
        // Lowercased first, so "XTLS-RPRX-VISION" passes as "xtls-rprx-vision"; any other
        // non-blank flow is an unsupported feature.
        val f = raw?.trim()?.lowercase()?.takeIf { it.isNotEmpty() } ?: return null
        if (f != "xtls-rprx-vision") Skip.feature("流控 $f")
        return f
    }

    /** 认识的 uTLS 指纹原样返回（小写），其余为 null。 */
    fun fingerprint(raw: String?): String? = raw?.trim()?.lowercase()?.takeIf { it in fingerprints }

    fun ssMethod(raw: String?): String {
        // Lowercased, so "AES-256-GCM" is accepted as "aes-256-gcm".
        val m = raw?.trim()?.lowercase()
        if (m.isNullOrEmpty()) Skip.missing("加密方式")
        if (m !in ssMethods) Skip.feature("加密方式 $m")
        return m
    }

    /** 端口跳跃范围；空为空表。 */
    fun ports(raw: String?): List<PortRange> {
        val t = raw?.trim()
        if (t.isNullOrEmpty()) return emptyList()
        // parseList returns null on bad text, which becomes invalid; blank means no hopping.
        return PortRange.parseList(t) ?: Skip.invalid("端口跳跃范围不对（$t）")
    }

    /** "30" / "30s" / "5m" / "1h" / "500ms" → 秒；写不对为 null。 */
    fun seconds(raw: String?, defaultWhenBlank: Boolean = false): Int? {
        val t = raw?.trim()?.lowercase()
        // Blank gives the 10-second default only when asked, otherwise null.
        if (t.isNullOrEmpty()) return if (defaultWhenBlank) DEFAULT_HEARTBEAT_SECONDS else null
        // Digits, optional spaces, optional unit: "5 m" matches, "1.5s" does not and gives null.
        val m = Regex("(\\d+)\\s*(ms|s|m|h)?").matchEntire(t) ?: return null
        // Digits too long for an Int give null.
        val n = m.groupValues[1].toIntOrNull() ?: return null
        // Milliseconds under a second round up to 1 and others divide down: "500ms" gives 1,
        // "1500ms" gives 1, "0ms" gives 0; "5m" gives 300 and no unit means seconds.
        return when (m.groupValues[2]) {
            "ms" -> if (n in 1..999) 1 else n / 1000
            "m" -> n * 60
            "h" -> n * 3600
            else -> n
        }
    }

    /** "100" / "100 Mbps" / "1 Gbps" → Mbps；写不对为 null。 */
    fun mbps(raw: String?): Int? {
        // Blank or null input gives null, since a digit is required; the unit may be any run of
        // letters.
        val m = Regex("(\\d+)\\s*([a-z]*)").matchEntire(raw?.trim()?.lowercase() ?: return null) ?: return null
        val n = m.groupValues[1].toIntOrNull() ?: return null
        // "1 Gbps" gives 1000 and "100" gives 100; any other unit such as "kbps" gives null.
        return when (m.groupValues[2]) {
            "", "m", "mbps" -> n
            "g", "gbps" -> n * 1000
            else -> null
        }
    }

    /**
     * Splits on commas, trims and drops empty parts: "h2, ,http/1.1" gives h2 and http/1.1; null
     * gives an empty list.
     */
    fun alpn(raw: String?): List<String> =
        raw?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }.orEmpty()
}
