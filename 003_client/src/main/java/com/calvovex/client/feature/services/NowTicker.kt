package com.calvovex.client.feature.services

import androidx.compose.runtime.ProduceStateScope
import androidx.compose.runtime.State

import com.calvovex.client.core.engine.EngineState
import com.calvovex.client.core.util.Time

import kotlinx.coroutines.delay

/**
 * Clock ticking once per second while the engine is connected;
 * otherwise it is set once and stops.
 */
internal suspend fun ProduceStateScope<Long>.nowTicker(
    stateDelegate: State<EngineState>,
) {
    value = Time.nowMs()
    // Checked after each delay, so ticking stops within a second of disconnecting; the last time
    // stays.
    while (stateDelegate.value is EngineState.Connected) {
        delay(1_000)
        value = Time.nowMs()
    }
}
