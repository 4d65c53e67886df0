package com.calvovex.client.core.engine

/** Лог ядра, по запросу. */
interface CoreLog {
    /**
     * Without an argument, the window is the last 30 minutes.
     */
    fun recent(minutes: Int = 30): List<String>
}
