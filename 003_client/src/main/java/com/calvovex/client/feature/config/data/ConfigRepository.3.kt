package com.calvovex.client.feature.config.data

import com.calvovex.client.core.storage.AccountStore
import com.calvovex.client.core.storage.storeJson
import com.calvovex.client.core.util.Time
import com.calvovex.client.importer.Importer
import com.calvovex.client.importer.model.ImportResult
import com.calvovex.client.importer.model.ProxyNode
import com.calvovex.client.importer.model.UdpSupport
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.builtins.ListSerializer

class ConfigRepository(
    private val store: AccountStore,
    private val scope: CoroutineScope,
) {
    private val mutex = Mutex()

    internal val _nodes = MutableStateFlow<List<NodeRecord>>(emptyList())
    val nodes: StateFlow<List<NodeRecord>> = _nodes
    private val _subs = MutableStateFlow<List<SubRecord>>(emptyList())
    internal val _chains = MutableStateFlow<List<ChainRecord>>(emptyList())
    private val _prefs = MutableStateFlow(ConfigPrefs())
    internal val _loaded = MutableStateFlow(false)

    /** `parsed` cache: NodeId (+ 存 record) → 派生 ProxyNode。record 仍指同一条才复用。 */
    private val parsed = HashMap<String, Pair<NodeRecord, ProxyNode>>()

    private var prefix: String = ""

    fun runInBackground(block: suspend ConfigRepository.() -> Unit): Job = scope.launch { block() }
    fun <T> startInBackground(block: suspend ConfigRepository.() -> T): Deferred<T> = scope.async { block() }
    /**
     * Gives false if loading has not finished within 5 s, instead of throwing.
     */
    suspend fun awaitLoaded(): Boolean = withTimeoutOrNull(5_000) { _loaded.first { it } } ?: false

    private suspend fun saveNodes() = store.write("${prefix}nodes", storeJson.encodeToString(ListSerializer(NodeRecord.serializer()), _nodes.value))
    private suspend fun saveSubs() = store.write("${prefix}subs", storeJson.encodeToString(ListSerializer(SubRecord.serializer()), _subs.value))
    private suspend fun saveChains() = store.write("${prefix}chains", storeJson.encodeToString(ListSerializer(ChainRecord.serializer()), _chains.value))
    private suspend fun savePrefs() = store.write("${prefix}prefs", storeJson.encodeToString(ConfigPrefs.serializer(), _prefs.value))

    @OptIn(ExperimentalUuidApi::class)
    private fun newId(p: String): String = p + Uuid.random().toHexString().take(10)

    fun node(id: String): NodeRecord? = _nodes.value.firstOrNull { it.id == id }

    /** parsed(n) 缓存派生连接模型；id 不变但 record 变了 → 重解析。 */
    fun proxy(rec: NodeRecord): com.calvovex.client.importer.model.ProxyNode? {
        val hit = parsed[rec.id]
        // Reuse only while the stored record still equals the one parsed; an edited record with
        // the same id is parsed again.
        if (hit != null && hit.first == rec) return hit.second
        val p = NodeCodec.node(rec)
        parsed[rec.id] = rec to p
        return p
    }

    fun proxy(id: String): com.calvovex.client.importer.model.ProxyNode? = node(id)?.let { proxy(it) }
    fun sub(id: String?): SubRecord? = id?.let { i -> _subs.value.firstOrNull { it.id == i } }
    fun chain(id: String): ChainRecord? = _chains.value.firstOrNull { it.id == id }

    /** UDP 状态：测过优先，其次解析元数据，否则未知。 */
    fun udpOf(nodeId: String): UdpSupport {
        // A tested result overrides whatever the parsed metadata says.
        _prefs.value.udpTested[nodeId]?.let { return if (it) UdpSupport.YES else UdpSupport.NO }
        return proxy(nodeId)?.udpSupport ?: UdpSupport.UNKNOWN
    }

    /** 导入前先用这个找与已存节点重复的项（结果下标 → 已存节点 id）。 */
    fun duplicates(result: ImportResult): Map<Int, String> =
        Importer.duplicates(result, _nodes.value.mapNotNull { r -> proxy(r)?.let { p -> r.id to p } })

    /**
     * 把结果落库。[replace] 给出"该条结果要覆盖的现有节点 id"（只换连接参数，沿用 id、subId 和添加时间）；
     * 其余作为新节点追加。
     */
    suspend fun importNodes(nodes: List<ProxyNode>, replace: Map<Int, String> = emptyMap()): ImportCount = mutex.withLock {
        // One timestamp for the whole batch: every node added here shares the same addedAt.
        val now = Time.nowMs()
        val list = _nodes.value.toMutableList()
        var added = 0; var replaced = 0
        // Keys of replace are positions in nodes, so nodes must keep the order used to build that
        // map.
        nodes.forEachIndexed { i, node ->
            val replaceId = replace[i]
            // If the target id is no longer stored, the node falls through and is appended as new.
            val idx = if (replaceId != null) list.indexOfFirst { it.id == replaceId }.takeIf { it >= 0 } else null
            if (idx != null) {
                val old = list[idx]
                list[idx] = NodeCodec.record(node, old.id, old.subId, old.addedAt)
                replaced++
                return@forEachIndexed
            }
            list.add(NodeCodec.record(node, newId("n-"), null, now))
            added++
        }
        // Done under the mutex so concurrent imports cannot overwrite each other's list.
        _nodes.value = list; saveNodes()
        ImportCount(added, replaced)
    }
}
