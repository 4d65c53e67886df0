package com.calvovex.client.feature.config.data

import com.calvovex.client.core.engine.ConnectTarget
import com.calvovex.client.core.storage.storeJson
import com.calvovex.client.importer.model.ImportResult
import com.calvovex.client.importer.subscription.FetchOutcome
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// This file shows part of the class ConfigRepository. This part holds node deletion, dropping
// chains that use removed nodes, rule lookup and fetching, and uses these members declared
// elsewhere in the class:
//   private val store: AccountStore
//   private suspend fun saveNodes()
//   private suspend fun saveSubs()
//   private suspend fun saveChains()
//   fun node(id: String): NodeRecord?
//   fun proxy(rec: NodeRecord): ProxyNode?
//   fun sub(id: String?): SubRecord?
//   fun chainsUsing(nodeIds: Set<String>): List<ChainRecord>
class ConfigRepository {
    private val fetcher = SubscriptionFetcher()
    private val mutex = Mutex()

    private val _nodes = MutableStateFlow<List<NodeRecord>>(emptyList())
    private val _subs = MutableStateFlow<List<SubRecord>>(emptyList())
    private val _chains = MutableStateFlow<List<ChainRecord>>(emptyList())

    private var prefix = ""

    // === Nodes ===

    suspend fun deleteNode(id: String) = mutex.withLock {
        // An unknown id does nothing, and nothing is saved.
        val rec = node(id)
        if (rec != null) {
            val p = proxy(rec)
            // 该节点属订阅 → 加入该订阅的屏蔽列表
            if (rec.subId != null && p != null) {
                // distinct() keeps the removed list free of duplicates if the same identity key is
                // deleted again.
                _subs.value = _subs.value.map { s ->
                    if (s.id == rec.subId) s.copy(removed = (s.removed + p.identityKey).distinct()) else s
                }
                saveSubs()
            }
            _nodes.value = _nodes.value.filter { it.id != id }
            // 该节点删了，用了它的路由也一并删除（不留任何环节带着已删节点）
            dropChainsUsing(setOf(id))
            saveNodes()
        }
    }

    /** 从路由里删掉任何用到 [nodeIds] 的路由（不留死引用）。 */
    private suspend fun dropChainsUsing(nodeIds: Set<String>) {
        // Chains are saved only when at least one was removed.
        val doomed = chainsUsing(nodeIds).map { it.id }.toSet()
        if (doomed.isNotEmpty()) { _chains.value = _chains.value.filter { it.id !in doomed }; saveChains() }
    }

    // === Rules（按订阅独立存放）===

    fun rulesKey(subId: String) = prefix + "rules." + subId

    /**
     * A missing entry and JSON that fails to decode both give null.
     */
    suspend fun rules(subId: String): SubRules? = store.read(rulesKey(subId))
        ?.let { runCatching { storeJson.decodeFromString(SubRules.serializer(), it) }.getOrNull() }

    /** 选定节点所属订阅带有规则时返回该订阅，否则返回 null。 */
    fun rulesFor(target: ConnectTarget?): SubRecord? {
        // Targets that are not ConnectTarget.Imported give null.
        val nodeId = (target as? ConnectTarget.Imported)?.nodeId ?: return null
        val s = sub(node(nodeId)?.subId) ?: return null
        // A subscription with zero rules counts as having none.
        return s.takeIf { it.ruleCount > 0 }
    }

    suspend fun fetch(url: String): FetchOutcome = fetcher.fetch(url)

    suspend fun checkImportUrls(r: ImportResult): ImportResult = ImportUrls.resolve(r, fetcher)
}
