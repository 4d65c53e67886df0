package com.calvovex.client.engine.runner

/**
 * Diagnostic view of a core's [CoreLogBuffer] for one subject. [begin] clears
 * the buffer and records the new subject.
 */
class ConnectionLog(private val buffer: CoreLogBuffer) {
    /**
     * Volatile because the subject is read without a lock, possibly from a thread other than the
     * one calling begin.
     */
    @Volatile var subject: String? = null
        private set

    fun begin(subject: String) {
        // Cleared before the subject changes, so older lines are never reported under the new
        // subject.
        buffer.clear()
        this.subject = subject
    }

    /**
     * Recent warn/error lines for the issue report. Only available while the
     * subject is "service"; any other subject returns nothing.
     */
    fun recent(minutes: Int, keep: Set<String> = emptySet()): Pair<List<SanitizedLine>, Boolean> =
        if (subject == "service") buffer.recent(minutes, keep) else emptyList<SanitizedLine>() to false
}
