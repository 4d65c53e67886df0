package com.calvovex.client.platform

// OS background check registration: shared code attaches a check closure and asks for a schedule.
interface BackgroundChecks {
    /** Register the closure that runs one check pass. It reports a boolean result back to the host. */
    fun attach(run: suspend () -> Boolean)

    /** Schedule the check with an interval of [everySec] seconds. */
    fun schedule(everySec: Long)
}
