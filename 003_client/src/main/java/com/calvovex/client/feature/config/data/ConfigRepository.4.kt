package com.calvovex.client.feature.config.data

import com.calvovex.client.core.util.Time
import com.calvovex.client.importer.model.ProxyNode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ConfigRepository {

    /**
     * Every mutation reads a flow's value and writes back a derived one, so the lock keeps
     * concurrent calls from losing each other's updates.
     */
    private val mutex = Mutex()

    private val _nodes = MutableStateFlow<List<NodeRecord>>(emptyList())
    private val _subs = MutableStateFlow<List<SubRecord>>(emptyList())
    private val _chains = MutableStateFlow<List<ChainRecord>>(emptyList())

    private val _latency = MutableStateFlow<Map<String, Latency>>(emptyMap())

    suspend fun addManual(node: ProxyNode): String = mutex.withLock {
        val id = newId("n-")
        _nodes.value = _nodes.value + NodeCodec.record(node, id, null, Time.nowMs())
        saveNodes(); id
    }

    suspend fun updateNode(id: String, node: ProxyNode) = mutex.withLock {
        _nodes.value = _nodes.value.map {
            // The subscription link and original add time carry over, so an edited node keeps its
            // place and source.
            if (it.id == id) NodeCodec.record(node, id, it.subId, it.addedAt) else it
        }
        // 节点地址/参数变了，旧测试结果不再对应（键为该节点 id，或 hop: 路径中含 n:<id>）——丢弃。
        val mine = "n:$id"
        // For example, with id "b" the key "hop:n:a>n:b" is dropped, and so is the plain key "b".
        _latency.value = _latency.value.filterKeys { k ->
            k != id && !(k.startsWith("hop:") && k.removePrefix("hop:").split('>').contains(mine))
        }
        saveNodes()
        renameChainsAuto()
    }

    suspend fun renameNode(id: String, name: String) = mutex.withLock {
        // An unknown id changes and saves nothing.
        val rec = node(id) ?: return@withLock
        val p = proxy(rec)
        _nodes.value = _nodes.value.map { if (it.id == id) it.copy(name = name) else it }
        // 订阅节点：改名另记到订阅的 renamed（按 identityKey）并保存订阅。
        if (rec.subId != null && p != null) {
            _subs.value = _subs.value.map { s ->
                if (s.id == rec.subId) s.copy(renamed = s.renamed + (p.identityKey to name)) else s
            }
            saveSubs()
        }
        saveNodes()
        renameChainsAuto()
    }

    /**
     * Reads without the lock, from the current snapshot of chains.
     */
    fun chainsUsing(nodeIds: Set<String>): List<ChainRecord> =
        _chains.value.filter { c -> c.hops.any { it is HopRef.Node && nodeIds.contains(it.nodeId) } }

}
