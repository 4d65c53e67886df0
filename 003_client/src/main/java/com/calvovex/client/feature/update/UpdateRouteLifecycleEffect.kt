package com.calvovex.client.feature.update

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

/**
 * Действие экрана при паузе или уходе из композиции: ничего не делает.
 */
class UpdateRouteLifecycleEffect(
    private val scope: LifecycleResumePauseEffectScope,
) : LifecyclePauseOrDisposeEffectResult {
    /**
     * Runs on pause and on leaving composition alike; both cases do nothing.
     */
    override fun runPauseOrOnDisposeEffect() {
    }
}
