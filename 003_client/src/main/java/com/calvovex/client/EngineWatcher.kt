package com.calvovex.client

import com.calvovex.client.core.engine.EngineState
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/** Observes the engine's connected target and reacts to each change, cancelling the previous reaction. */
internal class EngineWatcher(private val graph: AppGraph) {
  /**
   * Only the target and connect time are compared, so other state changes never restart the
   * other-VPN check; collectLatest cancels an unfinished reaction.
   */
  suspend fun run() = graph.engine.state
    .map { (it as? EngineState.Connected)?.let { c -> c.target to c.since } }
    .distinctUntilChanged()
    .collectLatest { connected -> graph.updateOtherVpnAtConnect(connected) }
}
