package com.calvovex.client.feature.me

import com.calvovex.client.platform.Autostart

// A failed check counts as disabled.
private suspend fun isAutostartEnabled(autostart: Autostart): Boolean =
    runCatching { autostart.isEnabled() }.getOrDefault(false)
