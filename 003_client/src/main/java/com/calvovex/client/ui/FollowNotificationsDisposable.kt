package com.calvovex.client.ui

import androidx.compose.runtime.DisposableEffectResult
import com.calvovex.client.AppGraph

// --- Follow notifications disposal -----------------------------------------------------------

/** Clears the graph's current screen set when the follow-notifications effect leaves composition. */
class FollowNotificationsDisposable(private val graph: AppGraph) : DisposableEffectResult {
    /**
     * Replaces the whole set rather than removing one entry, so disposal also drops any other
     * screens recorded there.
     */
    override fun dispose() { graph.screen.setCurrent(emptySet()) }
}
