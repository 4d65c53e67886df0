package com.calvovex.client.engine

import kotlin.time.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.number
import kotlinx.datetime.offsetAt
import kotlinx.datetime.toLocalDateTime

/** Minimal ISO-8601 timestamps with the device's local offset. */
internal object Times {
    /**
     * Read once, so later changes to the device's zone are not picked up.
     */
    private val zone = TimeZone.currentSystemDefault()

    /** Local date-time with up to 9 fractional digits (trailing zeros trimmed) and the local zone's offset. */
    fun iso(ms: Long): String {
        val instant = Instant.fromEpochMilliseconds(ms)
        val t = instant.toLocalDateTime(zone)
        // Nanos are padded to 9 digits, then trailing zeros trimmed: 120000000 gives ".12", 5000
        // gives ".000005".
        val frac = if (t.nanosecond == 0) "" else ".${t.nanosecond.toString().padStart(9, '0').trimEnd('0')}"
        return "${t.year.toString().padStart(4, '0')}-${pad2(t.month.number)}-${pad2(t.day)}T${pad2(t.hour)}:${pad2(t.minute)}:${pad2(
            t.second,
        )}$frac${zone.offsetAt(instant)}"
    }

    private fun pad2(n: Int) = n.toString().padStart(2, '0')
}
