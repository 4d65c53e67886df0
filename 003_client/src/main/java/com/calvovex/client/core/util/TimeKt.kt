/*
 * Shared formatting helpers. isoOffset builds offset ISO-8601 text, and the LocalDate and
 * LocalDateTime extensions produce fixed-width pieces padded by p2, which Time combines.
 */
@file:JvmName("TimeKt")

package com.calvovex.client.core.util

import kotlin.time.Instant
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.number
import kotlinx.datetime.offsetAt
import kotlinx.datetime.toLocalDateTime

/** 把 [Instant] 按指定 [TimeZone] 序列化为 ISO-8601 带偏移串 (如 `+08:00`)。 */
fun isoOffset(instant: Instant, zone: TimeZone): String {
    val t = instant.toLocalDateTime(zone)
    // Drops the fraction when it is zero; otherwise pads to nine digits and strips trailing zeros,
    // so 5000000 ns gives .005.
    val frac = if (t.nanosecond == 0) "" else ".${t.nanosecond.toString().padStart(9, '0').trimEnd('0')}"
    return "${t.date.text()}T${p2(t.hour)}:${p2(t.minute)}:${p2(t.second)}$frac${zone.offsetAt(instant)}"
}

fun LocalDate.minusDays(days: Int): LocalDate = this.minus(days, DateTimeUnit.DAY)

/**
 * Pads to at least two digits and never truncates, so 100 stays 100.
 */
fun p2(n: Int): String = n.toString().padStart(2, '0')

fun p2(n: Long): String = n.toString().padStart(2, '0')

fun LocalDate.text(): String = "${year.toString().padStart(4, '0')}-${p2(month.number)}-${p2(day)}"

fun LocalDateTime.full(): String = "${date.text()} ${hm()}"

fun LocalDateTime.hm(): String = "${p2(hour)}:${p2(minute)}"

fun LocalDateTime.md(): String = "${p2(month.number)}-${p2(day)}"
