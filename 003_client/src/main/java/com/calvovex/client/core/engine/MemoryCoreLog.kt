package com.calvovex.client.core.engine

import com.calvovex.client.core.util.Time
import com.calvovex.client.core.util.currentTimeMillis
import com.calvovex.client.diagnostics.privacy.LogSanitizer

/** The display window: older lines are discarded so memory stays flat. */
private const val MAX_LINES = 400

/**
 * Core log kept in memory as a ring buffer: the newest line drops the oldest once the limit is reached, so
 * memory stays bounded. Messages are sanitized before they are stored.
 */
class MemoryCoreLog(private val now: () -> Long = { currentTimeMillis() }) : CoreLog {
    private val lock = Any()
    private val lines = ArrayDeque<Line>()
    private val allowed: MutableSet<String> = mutableSetOf()

    /** Addresses (lowercased) passed to the sanitizer as allowed. */
    fun allow(addresses: Collection<String>) = synchronized(lock) {
        allowed += addresses.map { it.lowercase() }
    }

    // "WARN " is padded to five characters like "ERROR" so the columns align.
    fun warn(source: String, message: String) = add("WARN ", source, message)
    fun error(source: String, message: String) = add("ERROR", source, message)

    private data class Line(val at: Long, val text: String)

    private fun add(level: String, source: String, message: String) = synchronized(lock) {
        val at = now()
        // Sanitized once at store time with the allow set as it is now; later allow() calls do not
        // change lines already stored.
        lines.addLast(Line(at, "${Time.fullSeconds(at)} $level $source: ${LogSanitizer.clean(message, allowed)}"))
        // Bounded ring buffer: keep only the recent window and drop the oldest.
        while (lines.size > MAX_LINES) lines.removeFirst()
    }

    // Long arithmetic avoids Int overflow. Example: minutes 5, now 1_000_000 gives from 700_000;
    // lines stamped at or after it are kept.
    override fun recent(minutes: Int): List<String> =
        synchronized(lock) { (now() - minutes * 60_000L).let { from -> lines.filter { it.at >= from }.map { it.text } } }
}
