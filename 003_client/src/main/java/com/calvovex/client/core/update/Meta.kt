/*
 * Writes a key and an optional etag as key=value lines, and parses such text back into a Meta.
 */
package com.calvovex.client.core.update

/** meta-файл = `key=…\netag=…\n`. */
data class Meta(val key: String, val etag: String?) {
    fun encode(): String = "key=$key\netag=${etag ?: ""}\n"

    companion object {
        fun decode(text: String): Meta? {
            // Lines without '=' are skipped, and if a name repeats, its last value wins.
            val map = text.lines().filter { '=' in it }
                .associate { it.substringBefore('=') to it.substringAfter('=') }
            // A missing or empty key makes decode return null; an empty etag becomes null,
            // matching how encode writes a null etag.
            val key = map["key"]?.takeIf { it.isNotEmpty() } ?: return null
            val etag = map["etag"]?.takeIf { it.isNotEmpty() }
            return Meta(key, etag)
        }
    }
}
