package com.calvovex.client.core.notify

/**
 * LA day + timestamp math. [LaNotifyCalendar] is the production kotlinx-datetime impl.
 */
interface NotifyCalendar {
    /** Parse an ISO-8601 timestamp to epoch millis, or null if unparseable. */
    fun epochMs(iso: String): Long?

    /** America/Los_Angeles calendar-day number (epoch-day); differences are whole LA days. */
    fun laDay(epochMs: Long): Long
}
