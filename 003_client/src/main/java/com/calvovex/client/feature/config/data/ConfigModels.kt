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

/** Использовано трафика: upload + download; null, если оба неизвестны. */
val SubRecord.used: Long? get() = if (upload == null && download == null) null else (upload ?: 0) + (download ?: 0)

val SubRecord.hasTraffic: Boolean get() = total != null && total > 0

/** Автообновление остановлено: подписка выключена или после неудачи повтора больше нет. */
val SubRecord.autoStopped: Boolean get() = disabled || (failures > 0 && nextRetryAt == null)
