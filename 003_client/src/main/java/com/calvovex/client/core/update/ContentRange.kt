/*
 * Turns a Content-Range header string into optional start, end and total positions, or null when
 * the unit or start is missing.
 */
package com.calvovex.client.core.update

/** A parsed HTTP `Content-Range` header value. */
data class ContentRange(val start: Long?, val end: Long?, val total: Long?) {
    companion object {
        /** Parses `bytes start-end/total` or `bytes * /total`; null if absent/invalid. */
        fun parse(value: String?): ContentRange? {
            if (value == null) return null
            val v = value.trim()
            if (!v.startsWith("bytes", ignoreCase = true)) return null
            // Drops the five-letter unit: "bytes 0-99/200" leaves "0-99/200", giving start 0, end
            // 99, total 200.
            val rest = v.substring(5).trim()
            val range = rest.substringBefore('/').trim()
            val total = rest.substringAfter('/', "").trim().toLongOrNull()
            // An unsatisfied range keeps only the total, which may itself be null.
            if (range == "*") return ContentRange(null, null, total)
            val start = range.substringBefore('-').trim().toLongOrNull() ?: return null
            val end = range.substringAfter('-', "").trim().toLongOrNull()
            return ContentRange(start, end, total)
        }
    }
}
