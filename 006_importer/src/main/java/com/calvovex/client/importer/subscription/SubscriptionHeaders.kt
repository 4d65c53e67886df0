package com.calvovex.client.importer.subscription

import com.calvovex.client.importer.text.TextCodec

/**
 * Parses client subscription headers:
 *
 *  - `subscription-userinfo`: `upload=..; download=..; total=..; expire=<unix>`
 *  - `profile-title`: display name, either `base64:<..>` or percent-encoded
 *  - `content-disposition` / `filename=`: a fallback name source
 *  - `profile-update-interval`: suggested refresh period in hours
 *  - `profile-web-page-url`: the provider's web page
 */
object SubscriptionHeaders {

    /** @param headers header name -> values (case-insensitive lookup is done inside). */
    fun parse(headers: Map<String, List<String>>): SubscriptionMeta {
        // A blank or undecodable title falls back to the content-disposition file name.
        val title = findHeader(headers, "profile-title")?.let { decodeTitle(it) }
            ?: findHeader(headers, "content-disposition")?.let { fileName(it) }
        val userInfo = parseUserInfo(findHeader(headers, "subscription-userinfo"))
        // Fractions truncate ("1.5" gives 1); zero, negative or non-numeric values become null.
        val interval = findHeader(headers, "profile-update-interval")
            ?.toDoubleOrNull()?.toInt()?.takeIf { it > 0 }
        val webPage = findHeader(headers, "profile-web-page-url")
        return SubscriptionMeta(
            title = title,
            userInfo = userInfo,
            updateIntervalHours = interval,
            webPageUrl = webPage,
        )
    }

    fun parseUserInfo(value: String?): SubscriptionUserInfo? {
        if (value.isNullOrBlank()) return null
        val map = HashMap<String, Long?>()
        // Both ';' and ',' separate pairs, so either style is accepted.
        for (part in value.split(';', ',')) {
            val kv = part.trim()
            val eq = kv.indexOf('=')
            // Skips parts with no '=' and parts with an empty key such as "=5".
            if (eq <= 0) continue
            val k = kv.substring(0, eq).trim().lowercase()
            // Accepts decimal or exponent forms ("1.5e9" gives 1500000000); a non-numeric value is
            // stored as null, and a repeated key keeps the last value.
            val n = kv.substring(eq + 1).trim().toLongOrNull()
                ?: kv.substring(eq + 1).trim().toDoubleOrNull()?.toLong()
            map[k] = n
        }
        if (map.isEmpty()) return null
        val info = SubscriptionUserInfo(
            upload = map["upload"],
            download = map["download"],
            total = map["total"]?.takeIf { it > 0 },
            expire = map["expire"]?.takeIf { it > 0 },
        )
        // Pairs may exist but hold only unknown keys or zero totals and expiries; that still
        // counts as no info.
        return if (info.upload == null && info.download == null && info.total == null && info.expire == null) null else info
    }

    fun decodeTitle(v: String): String? {
        val decoded = when {
            v.startsWith("base64:", ignoreCase = true) ->
                TextCodec.decodeBase64Text(v.substring("base64:".length))
            else -> TextCodec.percentDecode(v)
        }
        return decoded?.trim()?.takeIf { it.isNotEmpty() }
    }

    /** Pull a display name out of a `Content-Disposition` / `filename=` value. */
    fun fileName(v: String): String? {
        // RFC 5987 `filename*=UTF-8''<encoded>` takes precedence over `filename=`.
        val star = Regex("""filename\*\s*=\s*([^;]+)""", RegexOption.IGNORE_CASE)
            .find(v)?.groupValues?.get(1)?.trim()
        val name = when {
            star != null -> {
                // Without "''" the whole value is kept.
                val encoded = star.substringAfter("''", star) // strips `UTF-8''` charset prefix
                TextCodec.percentDecode(encoded.trim('"'))
            }
            else -> Regex("""filename\s*=\s*("[^"]*"|[^;]+)""", RegexOption.IGNORE_CASE)
                .find(v)?.groupValues?.get(1)?.trim()?.trim('"')
                ?.let { TextCodec.percentDecode(it) }
        } ?: return null
        // strip a trailing config extension, it is not part of a display name
        val bare = name.replace(Regex("""\.(ya?ml|json|txt|conf)$""", RegexOption.IGNORE_CASE), "")
        return bare.trim().takeIf { it.isNotEmpty() }
    }

    /**
     * A short, human name for a subscription derived from the provider's URL host
     * (e.g. "sub.provider.example" -> "provider.example"). Strips common leading subdomains
     * only while the host still has at least two dots, so short hosts stay whole.
     * Falls back to the whole URL when no host is left.
     */
    fun nameFromUrl(url: String): String {
        val host = url.substringAfter("://").substringBefore('/').substringBefore('?')
            .substringAfterLast('@').substringBefore(':')
        val stripped = host.lowercase().let { h ->
            listOf("sub.", "subs.", "api.", "www.", "link.", "dy.").fold(h) { acc, prefix ->
                if (acc.startsWith(prefix) && acc.count { it == '.' } >= 2) acc.removePrefix(prefix) else acc
            }
        }
        return stripped.ifEmpty { url }
    }

    /**
     * Map a provider's suggested interval to a supported preset (6/12/24 h),
     * defaulting to daily. Values are rounded up to the next preset.
     */
    fun nearestPresetHours(hours: Int?): Int = when {
        hours == null -> 24
        // Zero and negative values also map to 6.
        hours <= 6 -> 6
        hours <= 12 -> 12
        else -> 24
    }

    /**
     * Only the first matching key and its first value are used; blank counts as absent.
     */
    private fun findHeader(headers: Map<String, List<String>>, name: String): String? =
        headers.entries.firstOrNull { it.key.equals(name, ignoreCase = true) }
            ?.value?.firstOrNull()?.trim()?.takeIf { it.isNotEmpty() }
}
