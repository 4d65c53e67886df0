package com.calvovex.client.platform

// Autostart capability. setEnabled() reports whether the change succeeded.
interface Autostart {
    /**
     * Both calls suspend, so callers must invoke them from a coroutine.
     */
    suspend fun isEnabled(): Boolean
    suspend fun setEnabled(enabled: Boolean): Boolean
}
