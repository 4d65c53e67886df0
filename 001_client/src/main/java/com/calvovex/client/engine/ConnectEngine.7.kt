package com.calvovex.client.engine

import com.calvovex.client.engine.config.ConfigBuilder
import com.calvovex.client.engine.config.HopSpec
import com.calvovex.client.engine.config.RoutingApplied
import com.calvovex.client.engine.net.CoreNet
import com.calvovex.client.engine.net.NodeResolution
import com.calvovex.client.engine.runner.CoreLogBuffer
import com.calvovex.client.engine.select.ProbeTarget
import com.calvovex.client.importer.routing.RoutingMode
import com.calvovex.client.platform.CoreRunner
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * 客户端连接引擎：会话状态、断开、健康检查与自动重连。
 */
class ConnectEngine(
    private val runner: CoreRunner,
    private val net: CoreNet,
) {
    /** 核心日志（分流降级等 WARN 也写这里）。 */
    internal val log = CoreLogBuffer()
    private val mutex = Mutex()

    private val _status = MutableStateFlow<CoreStatus>(CoreStatus.Idle)

    /**
     * Volatile because healthCheck and reconnect read it without holding the mutex.
     */
    @Volatile private var session: Session? = null

    private suspend fun shutdownCore() {
        // NonCancellable：协程被外部取消时也不打断 stop。
        withContext(NonCancellable) { runner.stop() }
    }

    /**
     * 分流有跳过规则或降级时，往核心日志写一行 WARN 说明，并发 [CoreEvent.RoutingChanged]。
     */
    private fun logRouting(r: RoutingApplied) {
        // Logs nothing when neither skipped rules nor a note is present, even if the mode differs
        // from the one requested.
        if (r.rulesSkipped == null && r.note == null) return
        val parts = buildList {
            if (r.rulesUsed != null) add("订阅规则用上 ${r.rulesUsed} 条")
            r.rulesSkipped?.let { sk ->
                add("跳过 $sk 条" +
                    (if (r.skippedByType.isEmpty()) "" else "（${r.skippedByType.entries.joinToString("、") { "${it.key}${it.value}" }}）"))
            }
            if (r.mode != r.requested) add("按${modeName(r.mode)}走")
        }
        log.add("WARN 分流：" + parts.joinToString("，"))
        emit(CoreEvent.RoutingChanged(r))
    }

    private fun modeName(m: RoutingMode): String = when (m) {
        RoutingMode.SUBSCRIPTION_RULES -> "订阅自带的规则"
        RoutingMode.SMART -> "智能分流"
        RoutingMode.GLOBAL -> "全局"
    }

    // ---- 断开 / 健康 / 重连 ------------------------------------------

    suspend fun disconnect(reason: String = "user") = mutex.withLock { stopLocked(reason) }

    /**
     * 该 hop 直拨用的地址：域名节点优先取解析到的 IPv4，没有则取首个地址，都没有返 null；
     * 非域名节点返 [serverOf] 的结果。
     */
    private fun directAddress(h: HopSpec, nodeHosts: Map<String, List<String>>): String? {
        val domain = ConfigBuilder.serverDomain(h.outbound) ?: return serverOf(h.outbound)
        // Entries without ':' are taken as IPv4, so an IPv4 answer wins over an earlier IPv6 one.
        val v4first = nodeHosts[domain].orEmpty().firstOrNull { !it.contains(':') }
        return v4first ?: nodeHosts[domain].orEmpty().firstOrNull()
    }

    /**
     * 把这组跳里的域名节点去重后交给 [CoreNet.resolveAll] 解析；没有域名节点时返空表。
     */
    private suspend fun resolveNodes(hops: List<HopSpec>): Map<String, NodeResolution> {
        val domains = hops.mapNotNull { ConfigBuilder.serverDomain(it.outbound) }.distinct()
        // Skips the resolver call entirely when no hop uses a domain.
        if (domains.isEmpty()) return emptyMap()
        return net.resolveAll(domains)
    }

    /**
     * 停内核、清会话（调用方须已持锁）。原先有会话且给了 [reason] 时发 [CoreEvent.Disconnected]。
     */
    private suspend fun stopLocked(reason: String?) {
        // Captured before clearing, so Disconnected is emitted only when a session existed; the
        // core is stopped either way.
        val wasLive = session != null
        shutdownCore()
        session = null
        if (wasLive && reason != null) emit(CoreEvent.Disconnected(reason))
        _status.value = CoreStatus.Idle
    }

    /** 真测活：用会话的 prober 对当前在用出站探一次；没会话直接报没连着。 */
    suspend fun healthCheck(timeoutMs: Long = 5_000): Health {
        val s = session ?: return Health(alive = false, problem = "没连着")
        // Without an in-use outbound, the built proxy tag is probed with port 0 and "tcp".
        val tag = s.inUse?.tag ?: s.built.proxyTag
        val r = s.prober.probeTarget(
            ProbeTarget(tag = tag, address = null, port = s.inUse?.port ?: 0, network = s.inUse?.network ?: "tcp"),
            timeoutMs,
        )
        // The problem text joins code and core error; when both are missing or blank, it falls
        // back to the result's wire form.
        return if (r.ok) Health(alive = true, rttMs = r.ms) else Health(alive = false, problem = (listOfNotNull(r.code, r.coreError).joinToString(" ")).ifBlank { r.result.wire })
    }

    /**
     * 自动重连：用当前会话记下的入参（服务请求或跳组请求）换上 [trigger] 重跑一遍 connect；
     * 没会话返 null。
     */
    suspend fun reconnect(trigger: String = "auto_reconnect"): ConnectReport? {
        val s = session ?: return null
        val sr = s.request
        // A null request means the session was started from hops, so hops is expected to be set.
        return if (sr != null) connectService(sr.copy(trigger = trigger))
        else connectHops(s.hops!!.copy(trigger = trigger))
    }
}
