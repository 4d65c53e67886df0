package com.calvovex.client

import com.calvovex.client.core.engine.NetSummary
import com.calvovex.client.core.engine.NetworkProbe
import com.calvovex.client.core.util.Texts
import com.calvovex.client.diagnostics.collect.Collector
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.net_cellular
import com.calvovex.client.resources.net_ethernet
import com.calvovex.client.resources.net_none
import com.calvovex.client.resources.net_other
import com.calvovex.client.resources.net_wifi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 网络探测(见 [NetworkProbe]):连接类型(wifi/蜂窝/以太网/无网)+ ISP/地区 + IPv6 + 当前是否在线。
 * ISP/地区拿不到时为 null。
 */
internal class AppGraphNetProbe(
  private val graph: AppGraph,
  private val collector: Collector,
) : NetworkProbe {
  /**
   * The snapshot is collected on Dispatchers.IO, so the caller's dispatcher is not blocked while
   * it runs.
   */
  override suspend fun summary(): NetSummary {
    val s = withContext(Dispatchers.IO) { collector.network() }
    // If userNetwork fails, isp and region stay null instead of failing the whole summary.
    val pub = runCatching { graph.userNetwork() }.getOrNull()
    // 按 [type] 取显示名。
    val name =
      when (s.type) {
        "wifi" -> Texts.getString(Res.string.net_wifi)
        // 蜂窝优先显示代际(大写),没有代际再用通用名。
        "cellular" -> s.cellularGeneration?.uppercase() ?: Texts.getString(Res.string.net_cellular)
        "ethernet" -> Texts.getString(Res.string.net_ethernet)
        "none" -> Texts.getString(Res.string.net_none)
        else -> Texts.getString(Res.string.net_other)
      }
    // online is read live from graph.network, not from the snapshot, so it can disagree with
    // type.
    return NetSummary(
      type = name,
      // 拿不到公网信息时为 null。
      isp = pub?.isp,
      region = pub?.region,
      ipv6Ok = s.hasIpv6,
      online = graph.network.currentOnline(),
    )
  }
}
