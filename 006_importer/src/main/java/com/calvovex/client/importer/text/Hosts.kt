/*
 * Checks whether a string is an IPv4 address, an IPv6 address or a domain name, and formats
 * host-port strings, adding square brackets around any host that contains a colon.
 */
package com.calvovex.client.importer.text

/** Host and IP helpers. */
internal object Hosts {

    fun isIpv4(s: String): Boolean {
        val p = s.split('.')
        if (p.size != 4) return false
        return p.all { it.isNotEmpty() && it.length <= 3 && it.all { c -> c in '0'..'9' } && it.toInt() <= 255 && !(it.length > 1 && it[0] == '0') }
    }

    /** Loose-but-strict-enough IPv6 (with optional :: and trailing embedded IPv4). */
    fun isIpv6(raw: String): Boolean {
        // Brackets and any zone after '%' are removed before the text is checked.
        val s = raw.removePrefix("[").removeSuffix("]").substringBefore('%')
        if (s.isEmpty()) return false
        val colons = s.count { it == ':' }
        if (colons < 2) return false
        if (s.contains(":::") ) return false
        if ((s.startsWith(':') && !s.startsWith("::")) || (s.endsWith(':') && !s.endsWith("::"))) return false
        val dcIdx = s.indexOf("::")
        if (dcIdx >= 0 && s.indexOf("::", dcIdx + 1) >= 0) return false
        var parts = s.split(':')
        var groups = 0
        if (parts.last().contains('.')) {
            if (!isIpv4(parts.last())) return false
            parts = parts.dropLast(1)
            groups += 2
        }
        val nonEmpty = parts.filter { it.isNotEmpty() }
        if (!nonEmpty.all { it.length <= 4 && it.all { c -> c.isDigit() || c.lowercaseChar() in 'a'..'f' } }) return false
        groups += nonEmpty.size
        // With '::', fewer than eight groups must be written; without it, exactly eight.
        return if (dcIdx >= 0) groups < 8 else groups == 8
    }

    fun isIp(s: String): Boolean = isIpv4(s) || isIpv6(s)

    fun isDomain(s: String): Boolean {
        if (s.isEmpty() || s.length > 253) return false
        return s.trimEnd('.').split('.').all { l ->
            l.isNotEmpty() && l.length <= 63 && !l.startsWith('-') && !l.endsWith('-') &&
                l.all { c -> c.isLetterOrDigit() || c == '-' || c == '_' }
        }
    }

    /** A plain (non-URL) host string: bare IP or a domain name that isn't only digits and dots. */
    fun isValidHost(s: String): Boolean =
        isIp(s) || (isDomain(s) && !s.all { it.isDigit() || it == '.' })

    /**
     * For example, ("::1", 443) gives "[::1]:443", while a host that is already bracketed is left
     * as it is.
     */
    fun joinHostPort(host: String, port: Int): String =
        if (host.contains(':') && !host.startsWith('[')) "[$host]:$port" else "$host:$port"

    fun bracketed(host: String): String =
        if (host.contains(':') && !host.startsWith('[')) "[$host]" else host
}
