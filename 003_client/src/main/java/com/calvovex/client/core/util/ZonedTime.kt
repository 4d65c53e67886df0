package com.calvovex.client.core.util

import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlin.time.Instant

/**
 * An instant paired with a time zone, exposing its wall-clock reading in that zone.
 */
class ZonedTime(val instant: Instant, val zone: TimeZone) {
    /**
     * Computed once at construction; instant and zone are read-only, so it never goes stale.
     */
    val local: LocalDateTime = instant.toLocalDateTime(zone)
    val year: Int get() = local.year
    val hour: Int get() = local.hour
    val minute: Int get() = local.minute
    fun toLocalDate(): LocalDate = local.date
    /**
     * Keeps the instant and recomputes the wall-clock reading in the new zone.
     */
    fun withZoneSameInstant(other: TimeZone): ZonedTime = ZonedTime(instant, other)
}
