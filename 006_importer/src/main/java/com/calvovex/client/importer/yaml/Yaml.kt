package com.calvovex.client.importer.yaml

/** Entry point for parsing YAML text into a [YNode] tree. */
object Yaml {
    /**
     * A fresh parser for each call, so no state carries between documents.
     */
    fun parse(text: String): YNode = YamlParser(text).parseDocument()
}

/**
 * Tiny helpers for walking a [YNode] tree. The readers here accept loosely typed values
 * interchangeably — e.g. `true`, `"true"`, `yes` and `1` all read as true, and a scalar
 * `h2,http/1.1` reads as a string list.
 */

fun YNode?.text(): String? = (this as? YScalar)?.value

/** First non-empty scalar value among [keys] in this map. */
fun YMap.str(vararg keys: String): String? {
    for (k in keys) {
        val n = entries[k] ?: continue
        val s = n.text()
        // Empty or non-scalar values fall through to the next key.
        if (!s.isNullOrEmpty()) return s
    }
    return null
}

/**
 * A decimal such as "3.9" is truncated to 3.
 */
fun YMap.int(vararg keys: String): Int? =
    str(*keys)?.trim()?.let { it.toIntOrNull() ?: it.toDoubleOrNull()?.toInt() }

fun YMap.bool(vararg keys: String): Boolean? =
    when (str(*keys)?.trim()?.lowercase()) {
        "true", "1", "yes", "y", "on" -> true
        "false", "0", "no", "n", "off" -> false
        else -> null
    }

fun YMap.map(key: String): YMap? = entries[key] as? YMap

fun YMap.list(key: String): List<YNode>? = (entries[key] as? YList)?.items

/** A string list that also accepts a single `a,b` scalar. */
fun YMap.strList(key: String): List<String> =
    when (val v = entries[key]) {
        is YList -> v.items.mapNotNull { it.text()?.trim()?.takeIf { s -> s.isNotEmpty() } }
        is YScalar -> v.value.split(',').map { it.trim() }.filter { it.isNotEmpty() }
        else -> emptyList()
    }

/** A `{ key: scalar }` mapping as a plain string map; a list value contributes its first item. */
fun YMap.strMap(key: String): Map<String, String> {
    val m = entries[key] as? YMap ?: return emptyMap()
    val out = LinkedHashMap<String, String>()
    for ((k, v) in m.entries) {
        // Nested maps are dropped.
        val s = v.text() ?: (v as? YList)?.items?.firstOrNull()?.text()
        if (s != null) out[k] = s
    }
    return out
}

/** Appends [cp] as one char, or as a UTF-16 surrogate pair for supplementary code points. */
internal fun StringBuilder.appendCodePointCompat(cp: Int): StringBuilder {
    // Values up to 0xFFFF fit in one char. A negative cp also lands in the else branch, because
    // its high bits are set, and is rejected there.
    if (cp ushr 16 == 0) {
        append(cp.toChar())
    } else {
        if (cp !in 0x10000 until 0x110000) {
            throw IllegalArgumentException("Not a valid Unicode code point: 0x" + cp.toUInt().toString(16).uppercase())
        }
        // For example, 0x1F600 gives v = 0xF600, so the high surrogate is 0xD83D and the low one
        // is 0xDE00.
        val v = cp - 0x10000
        append((0xD800 + (v ushr 10)).toChar())
        append((0xDC00 + (v and 0x3ff)).toChar())
    }
    return this
}
