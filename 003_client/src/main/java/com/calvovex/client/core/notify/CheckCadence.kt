package com.calvovex.client.core.notify

import com.calvovex.client.core.api.contract.SyncConfig

/**
 * Maps a [CheckTrigger] and the server-tuned [SyncConfig] to a cache max-age plus the connected
 * sub-polling interval.
 */
object CheckCadence {
    /** Max-age for the app-config read. */
    fun configMaxAgeMs(trigger: CheckTrigger): Long = when (trigger) {
        // Each trigger maps to its own max-age, from 30 s at start to 6 h while connected.
        CheckTrigger.Start -> 30_000L          // ~once per launch
        CheckTrigger.Foreground -> 60 * 60_000L // ~hourly
        CheckTrigger.ConnectedPoll -> 6 * 60 * 60_000L
        CheckTrigger.Background -> 10 * 60_000L
    }

    /** Max-age for the reminder switches (notification-settings). 0 = always fetched. */
    fun switchesMaxAgeMs(trigger: CheckTrigger): Long = when (trigger) {
        // Only connected polling reuses the cached switches (1 h); every other trigger
        // fetches fresh.
        CheckTrigger.ConnectedPoll -> 60 * 60_000L
        CheckTrigger.Start, CheckTrigger.Foreground, CheckTrigger.Background -> 0L
    }

    /** min(connected poll/services sec) from server cadence (default 300 s), heartbeat floor 60 s. */
    fun connectedEveryMs(sync: SyncConfig?): Long {
        // Non-positive values are ignored. Example: poll 120 and services 0 gives 120000 ms; both
        // null gives 300000 ms; 30 is raised to 60000 ms.
        val sec = listOfNotNull(sync?.pollConnectedSec, sync?.servicesRefreshConnectedSec)
            .filter { it > 0 }
            .minOrNull() ?: 300
        return sec.coerceAtLeast(60) * 1000L
    }

    /** Interval for the host's BackgroundChecks scheduler: server pollBackgroundSec with a 15-min floor. */
    fun backgroundEverySec(sync: SyncConfig?): Long =
        (sync?.pollBackgroundSec ?: 3600).toLong().coerceAtLeast(15 * 60L)
}
