package com.calvovex.client

import com.calvovex.client.core.engine.ConnectionEngine
import com.calvovex.client.core.engine.FakeConnectionEngine
import com.calvovex.client.core.engine.NetworkProbe

/** demo flavor: engine 用 Fake(模拟连接), VPN 不走权限流程。 */
open class DemoFlavor(
  override val demo: DemoData,
  override val licenses: LicenseSource? = null,
) : AppFlavor {
  /**
   * g.demo.current sits in a lambda, so it is read whenever the engine calls it, not at
   * construction.
   */
  override fun engine(g: AppGraph, probe: NetworkProbe): ConnectionEngine =
    FakeConnectionEngine(g.scope, { g.demo.current }, probe)
  // demo 不申请 VPN 权限,直接返回 true。
  override suspend fun prepareVpn(g: AppGraph): Boolean = true
}
