package com.calvovex.client.feature.config.data

/**
 * Есть ли уже в [subs] запись с тем же [url] (без пробелов). [exceptId] — запись, которую
 * не учитывать при поиске.
 */
fun sameUrl(url: String, subs: List<SubRecord>, exceptId: String? = null): SubRecord? {
    // A blank url never matches anything, even other blank entries.
    val t = url.trim().ifEmpty { return null }
    return subs.firstOrNull { it.url.trim() == t && it.id != exceptId }
}

fun Latency?.getMs(): Int? = (this as? Latency.Ms)?.ms
