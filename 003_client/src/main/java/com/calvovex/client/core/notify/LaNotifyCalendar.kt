package com.calvovex.client.core.notify

import kotlin.time.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * LA-day math for the notification engine (America/Los_Angeles, never device TZ),
 * built on kotlinx-datetime.
 */
object LaNotifyCalendar : NotifyCalendar {
    private val LA = TimeZone.of("America/Los_Angeles")

    /**
     * Any parse failure becomes null instead of throwing.
     */
    override fun epochMs(iso: String): Long? =
        runCatching { Instant.parse(iso).toEpochMilliseconds() }.getOrNull()

    /**
     * Two instants on the same LA date share a number even when they fall on different UTC days.
     */
    override fun laDay(epochMs: Long): Long =
        Instant.fromEpochMilliseconds(epochMs).toLocalDateTime(LA).date.toEpochDays()
}
