package com.calvovex.client.importer.text

/**
 * A `scheme://userinfo@host:port/path?query#fragment` link split into its raw (still
 * percent-encoded) parts. [host] keeps IPv6 brackets; [path] is "" when absent.
 */
internal data class LinkParts(
    val scheme: String,
    val userInfoRaw: String?,
    val host: String,
    val portText: String?,
    val path: String,
    val query: String,
    val fragment: String?,
) {
    /**
     * Query pairs, keys lower-cased, values percent-decoded; empty values are dropped and the first
     * of a repeated key wins.
     */
    fun params(): Map<String, String> {
        val out = LinkedHashMap<String, String>()
        for (pair in query.split('&')) {
            val k = pair.substringBefore('=').lowercase()
            val v = TextCodec.percentDecode(pair.substringAfter('=', ""))
            if (v.isNotEmpty() && k !in out) out[k] = v
        }
        return out
    }

    companion object {
        private val schemePattern = Regex("[A-Za-z][A-Za-z0-9+.-]*")

        /**
         * Null when there is no `scheme://`, or when a body without '@' is all Base64 (vmess://,
         * ssr://, old ss://): such a body is a payload, not an authority, and must not be shown.
         */
        fun parse(link: String): LinkParts? {
            val sep = link.indexOf("://")
            if (sep <= 0) return null
            val scheme = link.substring(0, sep)
            if (!schemePattern.matches(scheme)) return null
            var rest = link.substring(sep + 3)
            val fragment = if ('#' in rest) rest.substringAfter('#') else null
            rest = rest.substringBefore('#')
            val query = rest.substringAfter('?', "")
            rest = rest.substringBefore('?')
            // The last '@' ends the userinfo, so a raw '/' or '@' inside a password stays in it.
            val at = rest.lastIndexOf('@')
            if (at < 0 && TextCodec.looksLikeBase64(rest)) return null
            val userInfo = if (at >= 0) rest.substring(0, at) else null
            val hostPort = rest.substring(at + 1).substringBefore('/')
            val path = rest.substring(at + 1).substring(hostPort.length)
            val (host, port) = when {
                hostPort.startsWith('[') && "]" in hostPort ->
                    hostPort.substringBefore(']') + "]" to hostPort.substringAfter(']').removePrefix(":").takeIf { it.isNotEmpty() }
                ':' in hostPort -> hostPort.substringBeforeLast(':') to hostPort.substringAfterLast(':')
                else -> hostPort to null
            }
            return LinkParts(scheme, userInfo, host, port, path, query, fragment)
        }
    }
}
