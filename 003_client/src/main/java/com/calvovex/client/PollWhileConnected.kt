package com.calvovex.client

import com.calvovex.client.core.engine.ConnectTarget
import com.calvovex.client.core.engine.EngineState
import com.calvovex.client.core.notify.CheckCadence
import com.calvovex.client.core.notify.CheckTrigger
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * Cadence while connected to OUR exit: checks run every connected interval for as long as the
 * connection to our service lasts. A tunnel we don't run is never polled.
 */
internal suspend fun AppGraph.pollWhileConnected() {
    // distinctUntilChanged keeps repeated Connected states from restarting the poll timer.
    engine.state
        .map { (it as? EngineState.Connected)?.target is ConnectTarget.Service }
        .distinctUntilChanged()
        .collectLatest { onOurs ->
            connectedPolling = onOurs
            // collectLatest cancels this loop, even mid-delay, as soon as onOurs changes.
            while (onOurs) {
                // Delay comes first, so the first poll runs one interval after connecting; the
                // interval is re-read each round.
                delay(CheckCadence.connectedEveryMs(checks.sync))
                runChecks(CheckTrigger.ConnectedPoll)
            }
        }
}
