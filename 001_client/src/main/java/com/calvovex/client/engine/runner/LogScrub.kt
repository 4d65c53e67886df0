package com.calvovex.client.engine.runner

/**
 * Redacts server addresses from core log text. Strips full URLs/URI bodies
 * (could carry tokens/paths), bracketed and bare IPv4, IPv6 (incl. `::`),
 * and domain tokens with an optional port, unless the host is in the keep-set
 * (a domain the user knowingly added is kept). The local loopback addresses
 * are always preserved so the core's own listen line stays readable.
 */
object LogScrub {
    const val REMOVED = "已去掉"

    // A URI scheme and its body up to whitespace, a quote or an angle bracket.
    private val url = Regex("""(?i)\b[a-z][a-z0-9+.-]*://[^\s"'<>]+""")

    // Bracketed IPv6 with optional port: [::1], [2001:db8::1]:443.
    private val bracketV6 = Regex("""\[[0-9a-fA-F:.]{2,}](?::\d{1,5})?""")

    // Bare IPv4 with optional port.

    private val v4 = Regex("""\b(?:\d{1,3}\.){3}\d{1,3}(?::\d{1,5})?\b""")

    // Bare IPv6: a run of two or more colon-separated hextets, or a `::`-prefixed form.
    private val v6 =
        Regex("""(?<![0-9A-Za-z:])(?:[0-9a-fA-F]{1,4}:){2,7}(?::?[0-9a-fA-F]{1,4})?(?![0-9A-Za-z:])|(?<![0-9A-Za-z:])::(?:[0-9a-fA-F]{1,4}:?){1,7}(?![0-9A-Za-z])""")

    // Domain with optional port: networks.google.com:443, go.dev:443, etc.

    // Requires a dot.
    private val domain =
        Regex("""(?i)\b(?:[a-z0-9](?:[a-z0-9-]{0,61}[a-z0-9])?\.)+[a-z][a-z0-9-]{1,23}(?::\d{1,5})?\b""")

    fun scrub(
        text: String,
        keep: Set<String> = emptySet(),
    ): String {
        // Keep entries are matched lowercased against the host without its port, so "example.com"
        // also keeps "example.com:443".
        val keepNorm =
            keep.map { it.lowercase() }.toSet() +
                setOf("127.0.0.1", "::1", "localhost")

        var s = text
        // URLs go first so a host inside one is removed with the whole URL rather than piece by
        // piece.
        s = url.replace(s, REMOVED)
        // Bracketed IPv6 runs before bare IPv6 so the brackets and port are removed together.
        s =
            bracketV6.replace(s) { m ->
                redact(keepNorm, m)
            }
        s = v4.replace(s) { m -> redact(keepNorm, m) }
        s = v6.replace(s) { m -> hideIpv6(keepNorm, m) }
        s = domain.replace(s) { m -> hideDomain(keepNorm, m) }

        return s
    }

    private fun redact(
        keepNorm: Set<String>,
        m: MatchResult,
    ): String {
        val v = m.value
        // Unbracketed host[:port]: a single colon separates the port.
        val h = v.removePrefix("[").substringBefore("]") // strip brackets
        fun stripPort(s: String): String =
            if (s.count { it == ':' } == 1) {
                s.substringBefore(":")
            } else {
                s
            }
        // Bracketed matches have already dropped their brackets and port, e.g. "[::1]:443" gives
        // "::1".
        val host = (if (v.startsWith("[")) h else stripPort(h)).lowercase()
        // A kept match is returned unchanged, port included.
        return if (keepNorm.contains(host)) v else REMOVED
    }

    private fun hideIpv6(
        keepNorm: Set<String>,
        m: MatchResult,
    ): CharSequence {
        val v = m.value
        // Only treated as IPv6 with at least two colons and at least one letter or digit.
        val isV6 = v.count { it == ':' } >= 2 && v.any { ch -> ch.isLetterOrDigit() }
        if (!isV6) return v
        return redact(keepNorm, m)
    }

    // 最后一段是常见文件后缀视为文件名，放过；其余按 keep-set 处理。
    private val FILE_EXT =
        setOf(
            "json",
            "srs",
            "db",
            "log",
            "go",
            "yaml",
            "yml",
            "txt",
            "pem",
            "key",
            "crt",
            "so",
        )

    private fun hideDomain(
        keepNorm: Set<String>,
        m: MatchResult,
    ): CharSequence {
        // The last label decides, so "config.json" passes whatever the keep-set holds.
        val lastLabel = m.value.substringBefore(":").substringAfterLast(".").lowercase()
        return if (lastLabel in FILE_EXT) m.value else redact(keepNorm, m)
    }
}
