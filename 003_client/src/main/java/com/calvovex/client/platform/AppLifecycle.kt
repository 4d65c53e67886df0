package com.calvovex.client.platform

import kotlinx.coroutines.flow.StateFlow

/**
 * Host app-lifecycle signals.
 */
interface AppLifecycle {
    /** Whether the host app is in the foreground. [StateFlow] so a collector can see edges. */
    val foreground: StateFlow<Boolean>

    /** Whether the OS battery/power-saver mode is on. */
    fun isPowerSaving(): Boolean

    /** On window-close/exit: true → the app keeps running in the background; false → it may not. */
    val keepsRunningWhenClosed: Boolean
}
