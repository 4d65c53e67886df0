package com.calvovex.client.diagnostics.util

import kotlin.time.Clock
import kotlin.time.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.UtcOffset
import kotlinx.datetime.format.DateTimeComponents
import kotlinx.datetime.format.DateTimeFormat
import kotlinx.datetime.format.alternativeParsing
import kotlinx.datetime.format.char
import kotlinx.datetime.format.optional
import kotlinx.datetime.number
import kotlinx.datetime.offsetAt
import kotlinx.datetime.toLocalDateTime
import kotlin.text.padStart

/** Formats [Instant]s as ISO-8601 values with an offset, and parses them back. */
object Iso {

    /** `YYYY-MM-DDTHH:mm:ss±HH:MM` (`Z` for zero offset) in [zone] (the host's offset). */
    fun format(instant: Instant, zone: TimeZone = TimeZone.currentSystemDefault()): String {
        val t = instant.toLocalDateTime(zone)
        // The offset is taken at this instant, so it follows the zone's daylight-saving rules for
        // that moment.
        val secs = zone.offsetAt(instant).totalSeconds
        // Fractions of a second are not written, so parsing this output gives back the instant cut
        // to the whole second.
        return date(t) + "T" + two(t.hour) + ":" + two(t.minute) + ":" + two(t.second) + offset(secs)
    }

    /** The current time from [clock], formatted in [zone]. */
    fun now(clock: Clock = Clock.System, zone: TimeZone = TimeZone.currentSystemDefault()): String =
        format(clock.now(), zone)

    /** Parses an offset timestamp (`...T...±HH:MM` / `Z`). */
    fun parse(text: String): Instant = PARSE.parse(text).toInstantUsingOffset()
    private val PARSE: DateTimeFormat<DateTimeComponents> = DateTimeComponents.Format {
        date(LocalDate.Formats.ISO)
        // Accept a lowercase 't' as the date/time separator too.
        alternativeParsing({ char('t') }) { char('T') }
        hour()
        char(':')
        minute()
        // Seconds are optional, as is a fraction of one to nine digits after them.
        optional {
            char(':')
            second()
            optional {
                char('.')
                secondFraction(1, 9)
            }
        }
        // The offset is required. Text without one fails to parse, so parseOrNull returns null for
        // it.
        offset(UtcOffset.Formats.ISO) // Z or ±HH:MM
    }

    /** Never throws on malformed text; returns null when [text] is null or doesn't parse. */
    fun parseOrNull(text: String?): Instant? =
        text?.let { runCatching { parse(it) }.getOrNull() }

    /** "YYYY-MM-DD HH:mm". */
    fun display(instant: Instant, zone: TimeZone = TimeZone.currentSystemDefault()): String {
        val t = instant.toLocalDateTime(zone)
        return date(t) + " " + two(t.hour) + ":" + two(t.minute)
    }

    /** Compact `YYYYMMDD` from an instant. */
    fun compactDate(instant: Instant, zone: TimeZone = TimeZone.currentSystemDefault()): String {
        val t = instant.toLocalDateTime(zone)
        return year(t.year) + two(t.month.number) + two(t.day)
    }

    private fun date(t: LocalDateTime) = year(t.year) + "-" + two(t.month.number) + "-" + two(t.day)
    /**
     * Pads years below 1000 to four digits, so 999 becomes "0999".
     */
    private fun year(y: Int) = y.toString().padStart(4, '0')
    private fun two(n: Int) = n.toString().padStart(2, '0')

    private fun offset(totalSeconds: Int): String {
        if (totalSeconds == 0) return "Z"
        val a = kotlin.math.abs(totalSeconds)
        val sign = if (totalSeconds < 0) "-" else "+"
        // Only whole minutes of the offset are written, with the hours and minutes taken from the
        // absolute value and the sign added separately. For example, -19800 seconds becomes
        // "-05:30".
        return sign + two(a / 3600) + ":" + two((a / 60) % 60)
    }
}
