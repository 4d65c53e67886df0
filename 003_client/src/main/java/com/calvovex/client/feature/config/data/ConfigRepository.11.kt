package com.calvovex.client.feature.config.data

import com.calvovex.client.AppGraph
import com.calvovex.client.core.engine.ConnectTarget
import com.calvovex.client.core.engine.Hop
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class ConfigRepository internal constructor(
    internal val graph: AppGraph,
    private val _prefs: MutableStateFlow<ConfigPrefs>,
    private val _latency: MutableStateFlow<Map<String, Latency>>,
    val latency: StateFlow<Map<String, Latency>>,
) {
    /**
     * 解析一跳服务为 [Hop]：取档案的首个传输与入口（无入口时用出站的 server，端口缺省 443）。
     * 缓存中无此服务、档案加载失败或档案无传输时返回 null。
     */
    suspend fun hopOfService(serviceId: String): Hop? {
        val s = graph.services.cached(serviceId) ?: return null
        val profile = runCatching { graph.services.profile(serviceId) }.getOrNull() ?: return null
        // A failed detail load only costs the protocol name, which falls back to "CalvoVex".
        val detail = runCatching { graph.services.detail(serviceId) }.getOrNull()
        val t = profile.transports.firstOrNull() ?: return null
        val entry = profile.entries.firstOrNull()
        val host = entry?.host
            ?: (t.outbound["server"]?.toString()?.trim('"')) ?: return null
        val port = t.outbound["server_port"]?.toString()?.toIntOrNull() ?: 443
        return Hop(
            nodeName = serviceTitle(s.type, serviceId),
            protocol = detail?.publicLink?.protocol ?: "CalvoVex",
            host = host,
            port = port,
            outbound = t.outbound,
            tls = true,
            serviceId = serviceId,
            expectedExitIp = profile.expectedExitIp,
        )
    }

    /**
     * 把一条链的引用列表解析为有序 [Hop] 列表（节点引用与服务引用统一解析）。
     * 任一环无法解析则返回 null。
     */
    suspend fun hopsOf(chain: ChainRecord): List<Hop>? {
        val hops = mutableListOf<Hop>()
        for (ref in chain.hops) {
            val hop = when (ref) {
                is HopRef.Node -> node(ref.nodeId)?.let { hopOf(it) }
                is HopRef.Service -> hopOfService(ref.serviceId)
            } ?: return null
            hops.add(hop)
        }
        return hops
    }

    internal fun setLatency(id: String, v: Latency) { _latency.value = _latency.value + (id to v) }

    private suspend fun persistLatency() {
        val ms = _latency.value.mapNotNull { (k, v) ->
            when (v) { is Latency.Ms -> k to v.ms; Latency.Timeout -> k to -1; Latency.Testing -> null }
        }.toMap()
        _prefs.value = _prefs.value.copy(latencyById = ms)
        savePrefs()
    }

    /** 批量测试节点延迟：跳过引擎禁测的节点，其余先标为测试中，测完一次落盘。 */
    suspend fun testNodes(all: List<String>) {
        val runnable = all.filterNot { graph.engine.testBlocked(ConnectTarget.Imported(it)) }
        if (runnable.isEmpty()) return
        // Marking Testing first lets observers of latency show progress before any result arrives.
        runnable.forEach { setLatency(it, Latency.Testing) }
        // coroutineScope returns only after every check launched inside it has finished, so
        // persistLatency saves final results.
        coroutineScope { checkNodes(runnable) }
        persistLatency()
    }

    /** 批量测试链延迟：跳过引擎禁测的链，其余先标为测试中，测完一次落盘。 */
    suspend fun testChains(all: List<String>) {
        val runnable = all.filterNot { graph.engine.testBlocked(ConnectTarget.Chain(it)) }
        if (runnable.isEmpty()) return
        runnable.forEach { setLatency(it, Latency.Testing) }
        coroutineScope { checkChains(runnable) }
        persistLatency()
    }

    /** 记录链上相邻两环之间的时延：逐对键入 [hopLatencyKey]；有记录时一次落盘。 */
    suspend fun recordHopLatencies(hops: List<HopRef>, ms: List<Int?>) {
        var any = false
        for (i in 1 until hops.size) {
            // ms is aligned with hops. ms[i] is the time from hops[i-1] to hops[i], so ms[0] is
            // never read, and null or missing entries are skipped.
            val v = ms.getOrNull(i) ?: continue
            setLatency(hopLatencyKey(hops[i - 1], hops[i]), Latency.Ms(v))
            any = true
        }
        if (any) persistLatency()
    }

}
