/*
 * Turns ISO-8601 text and epoch milliseconds into local date-time text in the mutable zone, and
 * reads the current instant from the replaceable clock. Input goes through parse or local, and
 * output is formatted by the TimeKt extensions; ISO output is built by isoOffset. Changing zone or
 * clock affects every later call.
 */
package com.calvovex.client.core.util

import kotlin.time.Clock
import kotlin.time.Instant
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlinx.datetime.plus

/**
 * Time 把 ISO-8601 时间换算到【可配置时区】再格式化,
 * 故改 [zone] 即可切换展示时区。默认跟随系统时区。
 */
object Time {
    /** 展示时区 (默认跟随系统)。 */
    var zone: TimeZone = TimeZone.currentSystemDefault()

    /** 当前瞬间的时钟源 (默认系统时钟), 可替换。 */
    var clock: () -> Instant = { Clock.System.now() }

    /**
     * Instant.parse throws on malformed text, and each ISO-text method here passes that exception
     * on.
     */
    fun parse(isoText: String): ZonedTime = ZonedTime(Instant.parse(isoText), zone)

    fun full(isoText: String): String = parse(isoText).local.full()

    fun date(isoText: String): String = parse(isoText).local.date.text()

    fun hm(isoText: String): String = parse(isoText).local.hm()

    fun md(isoText: String): String = parse(isoText).local.md()

    fun now(): ZonedTime = ZonedTime(clock(), zone)

    /** 当前 UTC 毫秒 epoch。 */
    fun nowMs(): Long = clock().toEpochMilliseconds()

    fun iso(epochMs: Long): String = isoOffset(Instant.fromEpochMilliseconds(epochMs), zone)

    /**
     * Appends seconds to the minute-precision full() text, giving YYYY-MM-DD HH:MM:SS.
     */
    fun fullSeconds(epochMs: Long): String = local(epochMs).let { "${it.full()}:${p2(it.second)}" }

    fun fullMs(epochMs: Long): String = local(epochMs).full()

    fun hmMs(epochMs: Long): String = local(epochMs).hm()

    fun epochMs(isoText: String): Long = Instant.parse(isoText).toEpochMilliseconds()

    fun nowIso(): String = isoOffset(clock(), zone)
    fun isoAfterSeconds(seconds: Long): String =
        isoOffset(Instant.fromEpochMilliseconds(clock().toEpochMilliseconds() + seconds * 1000), zone)

    /** 今天 → "HH:MM"; 今年 → "MM-DD"; 更早 → "YYYY-MM-DD"。 */
    fun short(isoText: String): String {
        val t = parse(isoText).local
        val n = now().local
        // Dates are compared in zone, so "today" follows the display zone, not UTC.
        return when {
            t.date == n.date -> t.hm()
            t.year == n.year -> t.md()
            else -> t.date.text()
        }
    }

    fun isToday(isoText: String): Boolean = parse(isoText).toLocalDate() == now().toLocalDate()

    fun isTomorrow(isoText: String): Boolean = parse(isoText).toLocalDate() == now().toLocalDate().plus(1, DateTimeUnit.DAY)

    /** 秒 → "HH:MM:SS" (负数按 0 计)。 */
    fun duration(seconds: Long): String {
        // Example: 3725 gives 01:02:05. Hours are not capped at 24, so 90000 gives 25:00:00.
        val s = seconds.coerceAtLeast(0L)
        return p2(s / 3600) + ":" + p2(s % 3600 / 60) + ":" + p2(s % 60)
    }

    private fun local(epochMs: Long): LocalDateTime =
        Instant.fromEpochMilliseconds(epochMs).toLocalDateTime(zone)
}
