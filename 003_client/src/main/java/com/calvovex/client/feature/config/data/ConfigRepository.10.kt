package com.calvovex.client.feature.config.data

import com.calvovex.client.AppGraph
import com.calvovex.client.core.engine.CheckProgress
import com.calvovex.client.core.engine.CheckRequest
import com.calvovex.client.core.engine.ConnectTarget
import com.calvovex.client.core.engine.Hop
import com.calvovex.client.core.engine.ResolvedTarget
import com.calvovex.client.core.model.ProductType
import com.calvovex.client.core.util.Texts
import com.calvovex.client.importer.chain.ChainHop
import com.calvovex.client.importer.model.ProxyNode
import com.calvovex.client.importer.model.UdpSupport
import com.calvovex.client.importer.singbox.SingBoxWriter
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.config_service_proxy
import com.calvovex.client.resources.config_service_tunnel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ConfigRepository(private val graph: AppGraph) {
    private val mutex = Mutex()
    private val _nodes = MutableStateFlow<List<NodeRecord>>(emptyList())
    private val _chains = MutableStateFlow<List<ChainRecord>>(emptyList())

    /** Recomputes the names of auto-named chains from their hops and saves if any changed. */
    private suspend fun renameChainsAuto() {
        var changed = false
        val updated = _chains.value.map { c ->
            if (!c.autoName) {
                c
            } else {
                // A hop whose node or service is missing adds an empty segment, e.g. hops A,
                // missing, C give "A →  → C".
                val next = c.hops.joinToString(" → ") { h -> hopName(h).orEmpty() }
                if (next == c.name) {
                    c
                } else {
                    changed = true
                    c.copy(name = next)
                }
            }
        }
        _chains.value = updated
        // The list is reassigned every time, but it is persisted only when a name actually
        // changed.
        if (changed) {
            saveChains()
        }
    }
    // region Chains

    suspend fun deleteChain(id: String) = mutex.withLock {
        // An unknown id leaves the list as it was but still saves.
        _chains.value = _chains.value.filter { it.id != id }
        saveChains()
    }

    /** Resolves a HopRef to its display name (null: missing node/service). */
    fun hopName(ref: HopRef): String? = when (ref) {
        is HopRef.Node -> node(ref.nodeId)?.name
        is HopRef.Service -> {
            // Only the cached service is used; an uncached one yields null.
            val service = graph.services.cached(ref.serviceId) ?: return null
            serviceTitle(service.type, service.id)
        }
    }

    fun serviceTitle(type: ProductType, id: String): String {
        val resource = when (type) {
            ProductType.Proxy -> Res.string.config_service_proxy
            ProductType.Tunnel -> Res.string.config_service_tunnel
        }
        return Texts.getString(resource, id)
    }
    fun subNodes(subId: String): List<NodeRecord> =
        _nodes.value.filter { it.subId == subId }

    /** Route / probe helpers */
    fun chainHop(ref: HopRef): ChainHop? = when (ref) {
        is HopRef.Node -> node(ref.nodeId)?.let { rec ->
            proxy(rec)?.let {
                // The record's name replaces the name carried by the parsed proxy.
                ChainHop.of(rec.id, it.copy(name = rec.name), udpOf(rec.id))
            }
        }
        is HopRef.Service -> graph.services.cached(ref.serviceId)?.let { service ->
            ChainHop(
                "svc:" + service.id,
                serviceTitle(service.type, service.id),
                null,
                "ExampleVendor",
                service.exitIp,
                UdpSupport.YES,
                true,
                graph.services.cachedDetail(service.id)?.whitelist?.enabled == true,
            )
        }
    }

    fun hopOf(rec: NodeRecord): Hop? = proxy(rec)?.let {
        Hop(
            rec.name,
            it.protocolLabel,
            it.server,
            it.port,
            SingBoxWriter.outbound(it, rec.id),
            udpOf(rec.id) != UdpSupport.NO,
        )
    }

    /** Runs a UDP test for a single node and stores the result (null: test blocked, node unknown or no result). */
    suspend fun testUdp(nodeId: String): Boolean? {
        // A blocked test returns before any work and leaves the stored UDP state untouched.
        if (graph.engine.testBlocked(ConnectTarget.Imported(nodeId))) return null
        val rec = node(nodeId) ?: return null
        val hop = hopOf(rec) ?: return null
        var udp = graph.engine.testUdp(hop)
        if (udp == null) {
            // Fall back to a full check of this single hop
            val target = ConnectTarget.Imported(nodeId)
            // The check runs on a one-hop route built from this node alone, so the first hop in
            // the result is this node.
            val resolved = ResolvedTarget(target, rec.name, null, null, listOf(hop))
            val res = graph.engine.check(CheckRequest(target, resolved = resolved))
                .filterIsInstance<CheckProgress.Done>().first().result
            val h = res.hops.firstOrNull()
            // A hop with no latency never connected, so the UDP result stays unknown (null); a hop
            // that connected but reported no UDP result counts as false.
            udp = if (h?.latencyMs == null) null else h.udpOk ?: false
        }
        // Only a definite result is stored; an unknown result keeps whatever was recorded before.
        udp?.let { setUdpTested(nodeId, it) }
        return udp
    }

    /** Builds a non-persistent hop for probing a ProxyNode. */
    fun probeHop(p: ProxyNode): Hop = Hop(
        p.name,
        p.protocolLabel,
        p.server,
        p.port,
        SingBoxWriter.outbound(p, "probe"),
        p.udpSupport != UdpSupport.NO,
    )

    // endregion

}
