package com.calvovex.client.core.update

/** Key identifying a release by build, URL, sha256 and size; changes when any of them changes. */
fun releaseKey(r: Release): String =
    listOf(r.build.toString(), r.url, r.sha256 ?: "", r.sizeBytes?.toString() ?: "").joinToString("|")

/**
 * Resolve a 3xx `Location` against the release URL: absolute → as-is; protocol-relative
 * (`//host/x`) → the base scheme; host-relative (`/x`) → base scheme+host+port; bare-relative (`x`,
 * `./x`, `../x`) → appended to the base directory. Falls back to the location
 * as-is when the base carries no scheme.
 */
internal fun resolveUrl(base: String, location: String): String {
    val loc = location.trim()
    if (loc.startsWith("http://", ignoreCase = true) || loc.startsWith("https://", ignoreCase = true)) return loc
    val scheme = base.indexOf("://"); if (scheme < 0) return loc
    if (loc.startsWith("//")) return base.substring(0, scheme) + ":" + loc            // protocol-relative
    val originEnd = base.indexOf('/', scheme + 3)
    val origin = if (originEnd < 0) base else base.substring(0, originEnd)             // scheme://host[:port]
    if (loc.startsWith("/")) return origin + loc                                       // host-relative
    val path = base.substring(origin.length).substringBefore('?').substringBefore('#') // drop query/fragment
    // A base with no path gives an empty dir, so the result is origin/loc.
    val dir = path.substringBeforeLast('/', "")                                        // base dir (no trailing '/')
    return "$origin$dir/$loc"                                                          // bare/dot-segment relative
}
