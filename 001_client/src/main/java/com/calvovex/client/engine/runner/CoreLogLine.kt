package com.calvovex.client.engine.runner

/** One core log line: arrival time (ms) + level + optional
 *  connection id + the message body. */
data class CoreLogLine(val at: Long, val level: String, val connId: String?, val text: String) {
    /**
     * FATAL and PANIC count as errors. TRACE, DEBUG and INFO are excluded.
     */
    val isWarnOrError: Boolean get() = level == "WARN" || level == "ERROR" || level == "FATAL" || level == "PANIC"
}
