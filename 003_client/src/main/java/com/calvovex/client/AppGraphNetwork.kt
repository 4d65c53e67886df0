/*
 * Adapts the host's network monitor to the Connectivity interface by delegating each member.
 */
package com.calvovex.client

import com.calvovex.client.diagnostics.collect.Connectivity

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/** Connectivity:每次访问都转发到 Host.network。 */
internal class AppGraphNetwork(private val graph: AppGraph) : Connectivity {
  /**
   * These are getters, not stored fields, so each read goes through graph.host.network at that
   * moment.
   */
  override val online: StateFlow<Boolean> get() = graph.host.network.online
  override val switches: SharedFlow<Long> get() = graph.host.network.switches
  override fun currentOnline() = graph.host.network.currentOnline()
  override val networkId get() = graph.host.network.networkId
}
