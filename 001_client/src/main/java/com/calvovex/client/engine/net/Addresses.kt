package com.calvovex.client.engine.net

import com.calvovex.client.engine.engineJson
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Pure address-matching helpers for the route verifier.
 *
 * Parses the observed exit IP, compares the observed public IP against a link endpoint
 * (exact IP or CIDR range), and normalizes IP literal strings so different spellings compare correctly.
 */
internal object Addresses {

    /** Canonical string for a literal [ip], or the trimmed [ip] unchanged if it isn't a literal. */
    fun normalize(ip: String): String {
        // Brackets are stripped so "[::1]" and "::1" compare equal.
        val t = ip.trim().removePrefix("[").removeSuffix("]")
        if (!IpLiteral.isIp(t)) return t
        return IpLiteral.bytes(t)?.let(IpLiteral::format) ?: t
    }

    /** True when [ip] and [endpoint] normalize to the same string ("ip", "[ipv6]"). */
    fun sameIp(ip: String, endpoint: String): Boolean = normalize(ip) == normalize(endpoint)

    /** True when [ip] is one of [allowed] entries (each an exact IP or a CIDR range). */
    fun inAny(ip: String, allowed: List<String>): Boolean = allowed.any { inCidr(ip, it) }

    /** True when [ip] falls inside [cidr] — a slash-less literal (host /32 or /128) or "<addr>/<prefix>". */
    fun inCidr(ip: String, cidr: String): Boolean {
        val (base, prefix) = cidr.trim().split('/').let { it[0] to it.getOrNull(1) }
        val a = normalize(ip).takeIf(IpLiteral::isIp)?.let(IpLiteral::bytes) ?: return false
        val n = normalize(base).takeIf(IpLiteral::isIp)?.let(IpLiteral::bytes) ?: return false
        // Addresses with different byte lengths never match, whatever the prefix.
        if (a.size != n.size) return false
        // A missing or non-numeric prefix means a host match over every bit, and out-of-range
        // values are clamped, so "/40" on IPv4 acts as /32 and "/-1" as /0, which matches any
        // address of that length.
        val bits = prefix?.toIntOrNull() ?: (a.size * 8)
        val total = bits.coerceIn(0, a.size * 8)
        var i = 0
        while (i < total) {
            // Bits are tested most significant first. For example, bit 9 is in byte 1 under mask
            // 0x40.
            val mask = (0x80 ushr (i % 8))
            if ((a[i / 8].toInt() and mask) != (n[i / 8].toInt() and mask)) return false
            i++
        }
        return true
    }

    /**
     * Parse the exit IP out of [body]: a JSON object with a nested `data.ip`, else a top-level
     * `ip`, `origin` or `query`; otherwise a bare IP on the first line of the trimmed body. Returns null
     * if [body] holds no IP we can read.
     */
    fun exitIpFrom(body: String): String? {
        val text = body.trim()
        if (text.startsWith("{")) {
            // JSON that fails to parse or is not an object yields null, with no fallback to
            // reading the first line.
            val el = runCatching { engineJson.parseToJsonElement(text) }.getOrNull() as? JsonObject
                ?: return null
            val nested = (el["data"] as? JsonObject)?.get("ip")
            val candidate = (nested ?: el["ip"] ?: el["origin"] ?: el["query"])?.jsonPrimitive?.contentOrNull
            return candidate?.trim()?.takeIf(IpLiteral::isIp)
        }
        val first = text.lineSequence().firstOrNull()?.trim().orEmpty()
        return first.takeIf(IpLiteral::isIp)
    }
}
