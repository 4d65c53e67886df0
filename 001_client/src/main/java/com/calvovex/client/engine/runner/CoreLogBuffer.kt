package com.calvovex.client.engine.runner

import com.calvovex.client.engine.nowMs

/**
 * Bounded in-memory log of the core's own output. Each added line is parsed
 * into a [CoreLogLine] stamped with [clock]; the oldest lines are dropped once
 * [capacity] is exceeded.
 */
class CoreLogBuffer(
    private val capacity: Int = 4000,
    private val clock: () -> Long = { nowMs() },
) {
    private val lines = ArrayDeque<CoreLogLine>()
    private val lock = Any()

    fun add(raw: String) {
        // Blank lines return null and are never stored. The timestamp is the arrival time, not
        // anything in the text.
        val line = parse(raw, clock()) ?: return
        synchronized(lock) {
            lines.addLast(line)
            // A loop rather than one removal, so the size always ends at or below capacity, with
            // the oldest lines dropped first.
            while (lines.size > capacity) lines.removeFirst()
        }
    }

    fun all(): List<CoreLogLine> = synchronized(lock) { lines.toList() }

    /** Lines emitted on/after [t] (ms). */
    fun since(t: Long): List<CoreLogLine> = synchronized(lock) {
        lines.filter { it.at >= t }
    }

    /** Last [n] lines as "LEVEL text". */
    fun tail(n: Int): List<String> = synchronized(lock) {
        // When n exceeds the stored count, every line is returned.
        lines.toList().takeLast(n).map { "${it.level} ${it.text}" }
    }

    fun clear() = synchronized(lock) { lines.clear() }

    /**
     * Finds the most recent ERROR line at-or-after [since] that mentions
     * "using outbound/" and the outbound [tag], and returns its text after
     * the "[tag]: " marker.
     */
    fun outboundError(tag: String, since: Long): String? {
        val marker = "[$tag]: "
        val line = synchronized(lock) {
            lines.lastOrNull {
                it.at >= since && it.level == "ERROR" &&
                    it.text.contains("using outbound/") && it.text.contains(marker)
            }
        }
        // The text after the first occurrence of the marker.
        return line?.text?.substringAfter(marker)
    }

    /**
     * Recent warning/error lines from the last [minutes], sanitized for the
     * issue report. Capped to [max] lines (most recent kept); the flag says
     * whether it was truncated. Each line is scrubbed with [LogScrub], its level
     * reduced to "warn" or "error", and its text capped at 1000 characters.
     */
    fun recent(
        minutes: Int,
        keep: Set<String> = emptySet(),
        max: Int = 2000,
    ): Pair<List<SanitizedLine>, Boolean> {
        // The Long literal keeps the product from overflowing Int. For example, 15 minutes is
        // 900,000 ms back.
        val from = clock() - minutes * 60_000L
        val picked = synchronized(lock) {
            lines.filter { it.at >= from && it.isWarnOrError }
        }
        // Only true when more than max lines match. For example, 2500 matches keep the last 2000
        // and report true.
        val truncated = picked.size > max
        val mapped = picked.takeLast(max).map {
            SanitizedLine(
                at = it.at,
                kind = if (it.level == "WARN") "warn" else "error",
                message = LogScrub.scrub(it.text, keep).take(1000),
            )
        }
        return mapped to truncated
    }

    companion object {
        // LEVEL, optionally glued to a "[digits]" tag, then an optional
        // "[connId ...]" block whose leading digits are the connection id,
        // then the message.
        private val pattern = Regex(
            "^(TRACE|DEBUG|INFO|WARN|ERROR|FATAL|PANIC)(?:\\[\\d+])?\\s+" +
                "(?:\\[(\\d+)\\s+[^\\]]*]\\s+)?(.*)$",
        )

        /** Parses one raw line; blank lines are dropped, unparseable kept as INFO. */
        fun parse(raw: String, at: Long): CoreLogLine? {
            val s = raw.trimEnd()
            if (s.isEmpty()) return null
            // An unmatched line is kept whole, with no connection id.
            val m = pattern.find(s) ?: return CoreLogLine(at, "INFO", null, s)
            return CoreLogLine(at, m.groupValues[1], m.groupValues[2].ifEmpty { null }, m.groupValues[3])
        }
    }
}
