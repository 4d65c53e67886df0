/*
 * Two string-based URL helpers that use no URI parser. urlHost extracts a validated host or
 * returns null, and resolveUrl builds an absolute URL from a location against a base. Both find
 * the scheme at the first "://" and end the authority at the first '/', '?' or '#'.
 */
@file:JvmName("UrlsKt")

package com.calvovex.client.core.util

/**
 * 取 URL 的 host 段 (去 scheme、userinfo、端口与 path/query/fragment)。
 * IPv6 字面量保留方括号。解析不出返 null。
 */
fun urlHost(url: String): String? {
    val i = url.indexOf("://")
    // A "://" at index 0 means an empty scheme and is rejected like a missing one.
    if (i <= 0) return null
    val authority = url.substring(i + 3).substringBefore('/').substringBefore('?').substringBefore('#')
    val hostPort = authority.substringAfterLast('@')
    if (hostPort.startsWith("[")) {
        val end = hostPort.indexOf(']')
        if (end < 0) return null
        return hostPort.substring(0, end + 1).takeIf { h ->
            h.length > 2 && h.substring(1, h.length - 1).all { it.isLetterOrDigit() || it == ':' || it == '.' }
        }
    }
    // 普通主机名只接受 ASCII 字母数字、'.' 与 '-'
    return hostPort.substringBefore(':').takeIf { h ->
        h.isNotEmpty() && h.all { it in 'a'..'z' || it in 'A'..'Z' || it in '0'..'9' || it == '.' || it == '-' }
    }
}

/**
 * 把 [location] 相对 [base] 解析为绝对 URL: 绝对 URL 原样; `//host` 沿用 scheme; `/path` 接源站;
 * `?qs` 替查询串; 其余接 base 所在目录。只处理常见形态, 不做完整 URI 解析。
 */
fun resolveUrl(base: String, location: String): String? {
    val loc = location.trim()
    if (loc.isEmpty()) return null
    // A scheme made only of letters, digits, '+', '-' or '.' before "://" marks loc as absolute,
    // so it is returned unchanged.
    if (loc.indexOf("://").let { it > 0 && loc.substring(0, it).all { c -> c.isLetterOrDigit() || c in "+-." } }) return loc
    val sep = base.indexOf("://").takeIf { it > 0 } ?: return null
    val scheme = base.substring(0, sep)
    val rest = base.substring(sep + 3)
    val pathStart = rest.indexOfFirst { it == '/' || it == '?' || it == '#' }.let { if (it < 0) rest.length else it }
    val origin = rest.substring(0, pathStart)
    return when {
        loc.startsWith("//") -> "$scheme:$loc"
        loc.startsWith("/") -> "$scheme://$origin$loc"
        loc.startsWith("?") -> {
            val pathPart = rest.substring(pathStart).substringBefore('?').substringBefore('#')
            "$scheme://$origin$pathPart$loc"
        }
        else -> {
            val pathPart = rest.substring(pathStart).substringBefore('?').substringBefore('#')
            // Example: base path /a/b.html with loc c.png gives /a/c.png; an empty path gives
            // /c.png.
            val dir = if (pathPart.contains('/')) pathPart.substringBeforeLast('/') + "/" else "/"
            "$scheme://$origin$dir$loc"
        }
    }
}
