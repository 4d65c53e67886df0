package com.calvovex.client.platform

import kotlinx.coroutines.flow.StateFlow

// Owner of the ConnectMode setting: exposes the current [mode] as observable state and changes it via [set].
interface ConnectModeSetting {
    /**
     * A StateFlow always holds a value, so readers never see an unset mode.
     */
    val mode: StateFlow<ConnectMode>
    fun set(mode: ConnectMode)
}
