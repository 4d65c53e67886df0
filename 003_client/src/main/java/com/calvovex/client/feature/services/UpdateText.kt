package com.calvovex.client.feature.services

import com.calvovex.client.core.util.fixed
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.upd_text
import com.calvovex.client.resources.upd_text_manual
import com.calvovex.client.resources.upd_text_manual_quick
import com.calvovex.client.resources.upd_text_quick

/** Чистый расчёт текста и подписи обновления. */
internal object UpdateText {

    /** Мин. длительность операции, при которой в баннере пишем длительность в секундах. */
    const val MIN_TOOK_MS = 100L

    /** Текст операции: изменение без пробелов по краям, если оно не пустое, иначе запасной. */
    fun change(change: String?, fallback: String): String = change?.trim()?.takeIf { it.isNotEmpty() } ?: fallback

    /** Секунды операции для баннера, если длительность ≥ [MIN_TOOK_MS]; иначе null. */
    fun tookSeconds(tookMs: Long?): String? =
        tookMs?.takeIf { it >= MIN_TOOK_MS }?.let { fixed(it / 1000.0, 1) }

    /**
     * Текст баннера обновления. Для ручного обновления берём manual-ключи; если длительность известна,
     * используем ключи с длительностью, иначе quick-ключи.
     */
    fun banner(manual: Boolean, day: String, hm: String, change: String, tookMs: Long?): TextRes {
        // Null both when the duration is missing and when it is under 100 ms, so both cases fall
        // to the quick keys.
        val took = tookSeconds(tookMs)
        return if (took != null) {
            val id = if (manual) Res.string.upd_text_manual else Res.string.upd_text
            // Argument order must match the placeholder positions in the string: day, time,
            // change, seconds.
            TextRes(id, listOf(day, hm, change, took))
        } else {
            val id = if (manual) Res.string.upd_text_manual_quick else Res.string.upd_text_quick
            // Quick keys take three arguments, with no seconds.
            TextRes(id, listOf(day, hm, change))
        }
    }
}
