package com.calvovex.client.core.engine

import com.calvovex.client.engine.net.ProxyEndpoint
import kotlinx.coroutines.flow.Flow

/** VPN-mode tunnel that forwards traffic through a proxy endpoint. */
interface SystemTunnel {
  /** Start the tunnel over [proxy]. */
  suspend fun start(proxy: ProxyEndpoint): String

  /** Stop the running tunnel. */
  fun stop()

  /** Port the running tunnel is attached to, null when idle. */
  val runningPort: Int?

  /** Fires when a running tunnel is lost. */
  val lost: Flow<Unit>
}
