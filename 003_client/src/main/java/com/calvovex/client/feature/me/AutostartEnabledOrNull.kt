/*
 * Returns the autostart flag, or null when reading it throws.
 */
package com.calvovex.client.feature.me

import com.calvovex.client.platform.Autostart

internal suspend fun autostartEnabledOrNull(autostart: Autostart): Boolean? {
    return runCatching { autostart.isEnabled() }.getOrNull()
}
