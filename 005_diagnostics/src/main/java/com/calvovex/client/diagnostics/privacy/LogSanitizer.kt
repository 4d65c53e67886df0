package com.calvovex.client.diagnostics.privacy

/** Scrubs potentially identifying content from log lines and crash text. */
object LogSanitizer {
    const val REMOVED = "[已去掉]"

    fun clean(line: String, allowed: Set<String>): String {
        // The allow set is lowercased so host and IP matches ignore case. Domains must match
        // exactly, so a subdomain of an allowed host is still removed.
        val allowHosts = allowed.map { it.lowercase() }.toHashSet()
        // URLs are replaced whole first so their hosts and IPs are not scrubbed piece by piece.
        // IPv6 runs before IPv4, and domains run last, after every address has already been
        // replaced.
        var out = url.replace(line) { REMOVED }
        out = ipv6.replace(out) { v6(it.value, allowHosts) }
        out = ipv4.replace(out) { keepIp(it.value, allowHosts) }
        out = domain.replace(out) { m ->
            if (m.value.lowercase() in allowHosts) m.value else REMOVED
        }
        return out
    }

    fun cleanCrash(text: String, allowed: Set<String>): String {
        val allowHosts = allowed.map { it.lowercase() }.toHashSet()
        var out = url.replace(text) { REMOVED }
        out = ipv6.replace(out) { v6(it.value, allowHosts) }
        out = ipv4.replace(out) { keepIp(it.value, allowHosts) }
        out = domain.replace(out) { m ->
            val v = m.value.lowercase()
            when {
                // Explicitly allowed hosts are never scrubbed.
                v in allowHosts -> m.value
                // Dotted names without a public TLD, or that look like a
                // package/class symbol, are kept so crash frames stay readable.
                v.substringAfterLast('.') !in publicTld || looksLikePackage(v) -> m.value
                else -> REMOVED
            }
        }
        return out
    }

    private val url = Regex("""(?i)\b(?:https?|wss?|ftp|tcp|udp)://\S+""")
    private val domain =
        Regex("""(?i)\b(?:[a-z0-9](?:[a-z0-9-]{0,61}[a-z0-9])?\.)+[a-z]{2,24}\b""")
    private val ipv4 = Regex("""\b(?:\d{1,3}\.){3}\d{1,3}\b""")
    private val ipv6 =
        Regex("""(?i)(?<![0-9a-z:.])[0-9a-f]{0,4}(?::[0-9a-f]{0,4}){2,7}(?![0-9a-z:])""")

    // TLDs that mark a dotted name in crash text as a host to redact.
    private val publicTld = setOf(
        "com", "net", "org", "io", "cn", "me", "co", "info", "dev", "app", "xyz", "top", "cc", "tv",
        "us", "uk", "jp", "hk", "tw", "ru", "de", "fr", "sg", "kr", "in",
        "ai", "edu", "gov", "biz", "online", "site", "club")

    // A crash frame symbol we must keep: a java/javax/android/androidx/kotlin/kotlinx/dalvik
    // frame, or one of our own packages (com.calvovex.*).
    private fun looksLikePackage(v: String): Boolean =
        v.startsWith("com.calvovex.") ||
            v.startsWith("java.") || v.startsWith("javax.") ||
            v.startsWith("android.") || v.startsWith("androidx.") ||
            v.startsWith("kotlin.") || v.startsWith("kotlinx.") ||
            v.startsWith("dalvik.")

    // A single trailing ':' (but not "::") is treated as a separator, not part of the address;
    // it is checked without it and appended back to the result.
    private fun trailingColon(v: String) = if (v.endsWith(":") && !v.endsWith("::")) ":" else ""

    /**
     * For example, "fe80::1:" is checked as "fe80::1" and the ':' is added back after it.
     */
    private fun v6(value: String, allowed: Set<String>): String {
        val trail = trailingColon(value)
        return keepIp(value.removeSuffix(trail), allowed) + trail
    }

    private fun keepIp(ip: String, allowed: Set<String>): String {
        val core = ip.lowercase()
        val isAllowed = core in allowed || isLocal(core)
        // A colon-bearing match made only of groups with at most two digits
        // (e.g. 12:34:56) is kept as it is not treated as an address.
        val looksFrameSymbol = core.contains(':') &&
            core.split(':').all { g ->
                g.length <= 2 && g.all { it.isDigit() }
            }
        return if (isAllowed || looksFrameSymbol) ip else REMOVED
    }

    private fun isLocal(ip: String): Boolean {
        if (':' in ip) {
            return ip.startsWith("fe80:") || ip.startsWith("fc") ||
                ip.startsWith("fd") || ip == "::1"
        }
        // Any non-numeric part makes the count fall below four, so the address is not treated as
        // local.
        val p = ip.split('.').mapNotNull { it.toIntOrNull() }
        if (p.size != 4) return false
        val (a, b) = p[0] to p[1]
        return a == 10 || a == 127 || (a == 192 && b == 168) ||
            (a == 172 && b in 16..31) || (a == 100 && b in 64..127) || (a == 169 && b == 254)
    }
}
