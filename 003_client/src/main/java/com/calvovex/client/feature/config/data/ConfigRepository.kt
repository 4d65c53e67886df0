/*
 * Keeps the per-account proxy configuration (imported nodes, subscriptions, chains and view
 * preferences) in state flows, and writes each change to the account store under a key prefix
 * chosen at load. Loading follows the account and demo state. It clears everything when no account
 * is set and may seed demo data. After that, mutations take one mutex, derive a new list from the
 * current flow value, publish it and write it back. Subscription refreshes fetch outside the lock,
 * then merge results by node identity key and drop chains that lose a node. Hops and latency, UDP
 * and whitelist results are derived from the same records, and latency is persisted inside the
 * preferences.
 */
package com.calvovex.client.feature.config.data

import com.calvovex.client.AppGraph
import com.calvovex.client.core.engine.CheckProgress
import com.calvovex.client.core.engine.CheckRequest
import com.calvovex.client.core.engine.ConnectTarget
import com.calvovex.client.core.engine.FakeConnectionEngine
import com.calvovex.client.core.engine.Hop
import com.calvovex.client.core.engine.ResolvedTarget
import com.calvovex.client.core.model.ProductType
import com.calvovex.client.core.storage.storeJson
import com.calvovex.client.core.util.Texts
import com.calvovex.client.core.util.Time
import com.calvovex.client.importer.Importer
import com.calvovex.client.importer.chain.ChainHop
import com.calvovex.client.importer.model.ImportResult
import com.calvovex.client.importer.model.ProxyNode
import com.calvovex.client.importer.model.UdpSupport
import com.calvovex.client.importer.singbox.SingBoxWriter
import com.calvovex.client.importer.subscription.FetchFailure
import com.calvovex.client.importer.subscription.FetchOutcome
import com.calvovex.client.importer.subscription.SubscriptionRetry
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.config_service_proxy
import com.calvovex.client.resources.config_service_tunnel
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

/**
 * The default fetcher is built from the demo config (if any), the host's cleartext permission and
 * a platform subscription client. The fetcher passed here is what fetch, checkImportUrls and
 * refresh use for every subscription request.
 */
class ConfigRepository(
    internal val graph: AppGraph,
    private val fetcher: SubscriptionFetcher = DefaultSubscriptionFetcher(
        graph.flavor.demo?.config,
        graph.host::cleartextAllowed,
        platformSubscriptionClient(graph.host),
    ),
) {
    /**
     * Both getters read through graph on every access instead of caching the value.
     */
    private val store get() = graph.accountStore
    private val scope get() = graph.scope

    /**
     * 磁盘 IO（store）序列化到此锁内。Every mutation reads a flow's value and writes back a derived
     * one, so the lock keeps concurrent calls from losing each other's updates.
     */
    private val mutex = Mutex()

    /**
     * Internal rather than private, so other code in this module can reach the mutable flow;
     * outside callers see only the read-only nodes view.
     */
    internal val _nodes = MutableStateFlow<List<NodeRecord>>(emptyList())
    val nodes: StateFlow<List<NodeRecord>> = _nodes.asStateFlow()

    private val _subs = MutableStateFlow<List<SubRecord>>(emptyList())
    val subs: StateFlow<List<SubRecord>> = _subs.asStateFlow()

    internal val _chains = MutableStateFlow<List<ChainRecord>>(emptyList())
    val chains: StateFlow<List<ChainRecord>> = _chains.asStateFlow()

    private val _prefs = MutableStateFlow(ConfigPrefs())
    val prefs: StateFlow<ConfigPrefs> = _prefs.asStateFlow()

    /** true once persisted config has been loaded. */
    internal val _loaded = MutableStateFlow(false)
    val loaded: StateFlow<Boolean> = _loaded.asStateFlow()

    /**
     * Keys are node ids, chain ids, "svc:"-prefixed service ids and "hop:" pair keys. Testing
     * entries are never written to disk by persistLatency.
     */
    private val _latency = MutableStateFlow<Map<String, Latency>>(emptyMap())
    val latency: StateFlow<Map<String, Latency>> = _latency.asStateFlow()

    /**
     * Ids of subscriptions with a fetch in progress. refresh uses this set to ignore a second
     * request for the same id.
     */
    private val _refreshing = MutableStateFlow<Set<String>>(emptySet())
    val refreshing: StateFlow<Set<String>> = _refreshing.asStateFlow()

    internal val _serviceProtocols = MutableStateFlow<Map<String, String>>(emptyMap())
    val serviceProtocols: StateFlow<Map<String, String>> = _serviceProtocols.asStateFlow()

    /** `parsed` cache: NodeId (+ 存 record) → 派生 ProxyNode。record 仍指同一条才复用。 */
    private val parsed = HashMap<String, Pair<NodeRecord, ProxyNode?>>()

    /** 当前账号的存储 key 前缀 */
    private var prefix = "config."

    /**
     * Each collector runs in its own coroutine on the graph scope, so all of them start as soon as
     * the repository is constructed and live as long as that scope.
     */
    init {
        // 跟随账户与 demo 状态加载已持久化的配置（账户为空时清空）。
        scope.launch {
            // Combines the account, the demo state and accountPair, so a change in any of them
            // reaches the load collector.
            combine(store.account, EmptyAccountFlow(graph.demo.state), accountPair)
                .collect(AccountLoadCollector(this@ConfigRepository))
        }
        // Re-check routing when the selected server, routing settings, nodes or subscriptions change.
        scope.launch {
            combine(graph.connection.selected, graph.settings.routing, _nodes, _subs, selectRouting)
                .collect(RoutingCollector(this@ConfigRepository))
        }
        // 跟随服务列表，为代理服务取协议名。
        scope.launch {
            graph.services.services.collect(ServiceListCollector(this@ConfigRepository, scope))
        }

        // 自动更新：定时检查到期的订阅并重拉。
        scope.launch {
            // The auto-update loop never ends on its own. Its first pass comes ten minutes after
            // construction, and updateDue does nothing until a load has finished.
            while (true) {
                kotlinx.coroutines.delay(10 * 60_000L)        // 每 10 分钟过一遍
                updateDue()
            }
        }
    }

    /**
     * Runs under the mutex so no mutation can interleave with a reload. _loaded stays false for
     * the whole call, and the parse cache is cleared because its entries belong to the previous
     * data.
     */
    suspend fun load(acct: String?, emptyDemo: Boolean) =
        mutex.withLock {
            _loaded.value = false
            parsed.clear()
            if (acct == null) {
                _nodes.value = emptyList()
                _subs.value = emptyList()
                _chains.value = emptyList()
                _prefs.value = ConfigPrefs()
                _latency.value = emptyMap()
                // With no account, all flows are reset, but prefix keeps its previous value and
                // _loaded stays false, so awaitLoaded times out and updateDue skips.
                return@withLock
            }
            // A mock build with an empty demo reads and writes under "config.e.", which keeps it
            // apart from the seeded demo data under "config.".
            val p = if (graph.isMock && emptyDemo) "config.e." else "config."
            prefix = p
            // Each stored value falls back to an empty list (or default prefs) when its key is
            // missing or fails to decode, so a corrupt entry reads as empty instead of failing the
            // load.
            var nodes: List<NodeRecord> =
                store.read(p + "nodes")
                    ?.let { runCatching { storeJson.decodeFromString<List<NodeRecord>>(it) }.getOrNull() }
                    ?: emptyList()
            var subs: List<SubRecord> =
                store.read(p + "subs")
                    ?.let { runCatching { storeJson.decodeFromString<List<SubRecord>>(it) }.getOrNull() }
                    ?: emptyList()
            var chains: List<ChainRecord> =
                store.read(p + "chains")
                    ?.let { runCatching { storeJson.decodeFromString<List<ChainRecord>>(it) }.getOrNull() }
                    ?: emptyList()
            var prefs: ConfigPrefs =
                store.read(p + "prefs")
                    ?.let { runCatching { storeJson.decodeFromString<ConfigPrefs>(it) }.getOrNull() }
                    ?: ConfigPrefs()
            // demo 起步种子：MOCK 包首次进入且配置为空时，注入演示数据并写回存储
            if (graph.isMock && !emptyDemo && !prefs.seeded && nodes.isEmpty() && subs.isEmpty() && chains.isEmpty()) {
                // Throws if the mock flavor has no demo data. Seeding is computed on
                // Dispatchers.Default, and the seeded rules are written per subscription id before
                // the four main keys.
                val demoConfig = graph.flavor.demo?.config ?: error("演示版没有演示数据")
                val s = withContext(Dispatchers.Default) { seedConfig(demoConfig) }
                nodes = s.nodes
                subs = s.subs
                chains = s.chains
                prefs = s.prefs
                s.rules.forEach { (id, r) -> store.write(p + "rules." + id, storeJson.encodeToString(r)) }
                store.write(p + "nodes", storeJson.encodeToString(nodes))
                store.write(p + "subs", storeJson.encodeToString(subs))
                store.write(p + "chains", storeJson.encodeToString(chains))
                store.write(p + "prefs", storeJson.encodeToString(prefs))
            } else {
                // MOCK 包已有配置（或空 demo）时不注入示例，只打上 seeded 标志并保存
                if (graph.isMock && !prefs.seeded) {
                    prefs = prefs.copy(seeded = true)
                    store.write(p + "prefs", storeJson.encodeToString(prefs))
                }
            }
            // MOCK 包：把演示数据的延迟覆盖灌进 FakeConnectionEngine
            if (graph.isMock) {
                // Overrides are applied only when the engine really is a FakeConnectionEngine;
                // otherwise the cast yields null and nothing happens.
                graph.flavor.demo?.config?.let { d ->
                    (graph.engine as? FakeConnectionEngine)?.latencyOverrides?.putAll(d.latencyOverrides)
                }
            }
            // Flows are published only after every read and write has finished, so observers never
            // see a mix of old and new account data.
            _nodes.value = nodes
            _subs.value = subs
            _chains.value = chains
            _prefs.value = prefs
            // Persisted latency is stored as plain numbers. Each one goes through Latency.of, and
            // entries it rejects are dropped.
            _latency.value = prefs.latency
                .mapNotNull { (k, v) -> Latency.of(v)?.let { k to it } }
                .toMap()
            // _loaded becomes true before the due check is launched. The check cannot run inline
            // because refresh takes this same mutex, and a kotlinx Mutex is not reentrant.
            _loaded.value = true
            // load 完成后，按新数据求到期集（异步）
            scope.launch { updateDue() }
        }

    /**
     * Both helpers run the block on the graph scope, so the work outlives the caller.
     * startInBackground returns a Deferred holding the block's result.
     */
    fun runInBackground(block: suspend ConfigRepository.() -> Unit): Job = scope.launch { block() }
    fun <T> startInBackground(block: suspend ConfigRepository.() -> T): Deferred<T> = scope.async { block() }
    /**
     * Returns false if loading has not finished within five seconds, for example while no account
     * is set.
     */
    suspend fun awaitLoaded(): Boolean = withTimeoutOrNull(5_000) { _loaded.first { it } } ?: false

    /**
     * Each save serializes the whole current flow value under the active prefix, so callers set
     * the flow before calling it.
     */
    private suspend fun saveNodes() = store.write("${prefix}nodes", storeJson.encodeToString(ListSerializer(NodeRecord.serializer()), _nodes.value))
    private suspend fun saveSubs() = store.write("${prefix}subs", storeJson.encodeToString(ListSerializer(SubRecord.serializer()), _subs.value))
    private suspend fun saveChains() = store.write("${prefix}chains", storeJson.encodeToString(ListSerializer(ChainRecord.serializer()), _chains.value))
    private suspend fun savePrefs() = store.write("${prefix}prefs", storeJson.encodeToString(ConfigPrefs.serializer(), _prefs.value))

    /**
     * An id is the prefix plus the first 10 of the UUID's 32 hex characters; for example, "n-"
     * followed by ten hex digits.
     */
    @OptIn(ExperimentalUuidApi::class)
    private fun newId(p: String): String = p + Uuid.random().toHexString().take(10)

    fun node(id: String): NodeRecord? = _nodes.value.firstOrNull { it.id == id }

    /** parsed(n) 缓存派生连接模型；id 不变但 record 变了 → 重解析。 */
    fun proxy(rec: NodeRecord): com.calvovex.client.importer.model.ProxyNode? {
        // A cache hit requires the cached record to equal the given one, so an edited record with
        // the same id is parsed again. A null parse result is cached too and returned without
        // reparsing.
        val hit = parsed[rec.id]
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
        // A stored test result wins over the parsed node's declared UDP support. An unknown or
        // unparsable node gives UNKNOWN.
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
        // Example: three nodes with replace = {1 to "n-x"}, where n-x exists, give ImportCount(2,
        // 1). Index 1 keeps n-x's id, subscription and add time, and the other two get new ids
        // with no subscription. A replace id that is no longer in the list is treated as a new
        // node.
        val now = Time.nowMs()
        val list = _nodes.value.toMutableList()
        var added = 0; var replaced = 0
        nodes.forEachIndexed { i, node ->
            val replaceId = replace[i]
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
        // The list is published and saved once, after the whole batch.
        _nodes.value = list; saveNodes()
        ImportCount(added, replaced)
    }

    /**
     * Manual nodes have no subscription id, so deleting one never adds it to a subscription's
     * removed list.
     */
    suspend fun addManual(node: ProxyNode): String = mutex.withLock {
        val id = newId("n-")
        _nodes.value = _nodes.value + NodeCodec.record(node, id, null, Time.nowMs())
        saveNodes(); id
    }

    /**
     * Keeps the record's subscription and add time. If no node has this id, the list is unchanged,
     * but latency keys for the id are still cleared and auto chain names recomputed.
     */
    suspend fun updateNode(id: String, node: ProxyNode) = mutex.withLock {
        _nodes.value = _nodes.value.map {
            if (it.id == id) NodeCodec.record(node, id, it.subId, it.addedAt) else it
        }
        // 节点地址/参数变了，旧测试结果不再对应（键为该节点 id，或 hop: 路径中含 n:<id>）——丢弃。
        val mine = "n:$id"
        _latency.update { m -> m.filterKeys { k ->
            k != id && !(k.startsWith("hop:") && k.removePrefix("hop:").split('>').contains(mine))
        } }
        saveNodes()
        // Auto-named chains are built from node names, so they are recomputed after the node
        // changes.
        renameChainsAuto()
    }

    /**
     * For a subscription node, the new name is also stored in the subscription's renamed map under
     * the node's identity key. applySuccess reapplies it, so the name survives a refetch.
     */
    suspend fun renameNode(id: String, name: String) = mutex.withLock {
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
     * Only node hops are matched; service hops never count.
     */
    fun chainsUsing(nodeIds: Set<String>): List<ChainRecord> =
        _chains.value.filter { c -> c.hops.any { it is HopRef.Node && nodeIds.contains(it.nodeId) } }

    // === Nodes ===

    suspend fun deleteNode(id: String) = mutex.withLock {
        // Adding the identity key to removed keeps applySuccess from bringing the node back on the
        // next refresh, and distinct keeps that list free of repeats.
        val rec = node(id)
        if (rec != null) {
            val p = proxy(rec)
            // 该节点属订阅 → 加入该订阅的屏蔽列表
            if (rec.subId != null && p != null) {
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
        // All callers hold the mutex, since this reads and rewrites _chains. Chains are saved only
        // when something was removed.
        val doomed = chainsUsing(nodeIds).map { it.id }.toSet()
        if (doomed.isNotEmpty()) { _chains.value = _chains.value.filter { it.id !in doomed }; saveChains() }
    }

    // === Rules（按订阅独立存放）===

    fun rulesKey(subId: String) = prefix + "rules." + subId

    /**
     * A missing or undecodable rules entry gives null instead of an error.
     */
    suspend fun rules(subId: String): SubRules? = store.read(rulesKey(subId))
        ?.let { runCatching { storeJson.decodeFromString(SubRules.serializer(), it) }.getOrNull() }

    /** 选定节点所属订阅带有规则时返回该订阅，否则返回 null。 */
    fun rulesFor(target: ConnectTarget?): SubRecord? {
        // Only imported-node targets can have rules. A node without a subscription, or a
        // subscription with ruleCount 0, yields null.
        val nodeId = (target as? ConnectTarget.Imported)?.nodeId ?: return null
        val s = sub(node(nodeId)?.subId) ?: return null
        return s.takeIf { it.ruleCount > 0 }
    }

    suspend fun fetch(url: String): FetchOutcome = fetcher.fetch(url)

    suspend fun checkImportUrls(r: ImportResult): ImportResult = ImportUrls.resolve(r, fetcher)

    /** Add a parsed subscription, or update the one that already has the same URL. */
    suspend fun addSubscription(
        url: String,
        name: String,
        intervalHours: Int?,
        outcome: FetchOutcome.Success
    ): String = mutex.withLock {
        // Matching by URL through sameUrl makes a re-add update the existing record. The record is
        // re-enabled and keeps its id and removed list. A new record stores the trimmed URL.
        val now = Time.nowMs()
        val existing = sameUrl(url, _subs.value)
        // Re-add of the same subscription — update in place.
        val sub = existing?.copy(name = name, intervalHours = intervalHours, disabled = false)
            ?: SubRecord(
                id = newId("s-"), name = name, url = url.trim(),
                intervalHours = intervalHours, addedAt = now
            )
        // applySuccess rewrites _nodes and the stored rules before the subscription list is
        // published; both lists are then saved.
        val rec = applySuccess(sub, outcome, now)
        _subs.value = if (existing == null) {
            _subs.value + rec
        } else {
            _subs.value.map { if (it.id == existing.id) rec else it }
        }
        saveSubs(); saveNodes()
        // This equals rec's id, since applySuccess only copies the record.
        return@withLock sub.id
    }


    /** Edit name/URL/interval; applies [outcome] to the edited subscription when one was fetched. */
    suspend fun editSubscription(
        id: String, url: String, name: String, intervalHours: Int?,
        outcome: FetchOutcome.Success?
    ) = mutex.withLock {
        // An unknown id leaves everything unchanged but still saves. With a null outcome, the URL
        // can change while the old nodes stay until the next refresh.
        val now = Time.nowMs()
        _subs.value = _subs.value.map { s ->
            if (s.id != id) s else {
                val renamed = s.copy(
                    name = name, url = url.trim(), intervalHours = intervalHours, disabled = false
                )
                // applySuccess runs inside map's lambda, so _nodes is replaced while _subs is
                // being rebuilt. The new subscription list is assigned only after map returns.
                if (outcome != null) applySuccess(renamed, outcome, now) else renamed
            }
        }
        saveSubs(); saveNodes()
    }

    /** Merges a successful fetch into the stored node list. Nodes that were
     *  already known (same identity key) keep their id and add time; user
     *  removals and renames are applied. Chains that used nodes which are gone
     *  are dropped, the subscription's rules are saved, and the updated
     *  subscription record is returned. */
    private suspend fun applySuccess(
        sub: SubRecord,
        outcome: FetchOutcome.Success,
        now: Long,
    ): SubRecord {
        // Example: stored nodes A (key k1) and B (k2), fetched k1 and k3, nothing removed. A keeps
        // its id and add time, k3 gets a new id stamped now, and B's id lands in gone, so chains
        // through B are dropped.
        val result = outcome.result
        val existing = _nodes.value.filter { it.subId == sub.id }
        val byKey = existing.mapNotNull { r -> proxy(r)?.let { it.identityKey to r } }.toMap()
        val fresh = ArrayList<NodeRecord>()
        for (e in result.nodes) {
            val key = e.node.identityKey
            // Keys the user deleted stay excluded on every refetch.
            if (key in sub.removed) continue
            val node = sub.renamed[key]?.let { e.node.copy(it) } ?: e.node
            val old = byKey[key]
            fresh += NodeCodec.record(node, old?.id ?: newId("n-"), sub.id, old?.addedAt ?: now)
        }
        val gone = existing.map { it.id }.toSet() - fresh.map { it.id }.toSet()
        // This subscription's nodes move to the end of the list in fetch order; other nodes keep
        // their order.
        _nodes.value = _nodes.value.filter { it.subId != sub.id } + fresh
        if (gone.isNotEmpty()) dropChainsUsing(gone)

        // The stored rules are overwritten on every success with SubRules.of(result).
        store.write(
            rulesKey(sub.id),
            storeJson.encodeToString(SubRules.serializer(), SubRules.of(result)),
        )

        val info = outcome.meta.userInfo
        // A success clears the error, the failure count and the retry time. The quota fields
        // become null when the response has no user info.
        return sub.copy(
            lastAttemptAt = now,
            lastSuccessAt = now,
            lastError = null,
            failures = 0,
            nextRetryAt = null,
            format = result.format.name,
            upload = info?.upload,
            download = info?.download,
            total = info?.total,
            expire = info?.expire,
            ruleCount = result.ruleCount,
        )
    }

    /** 刷新单个订阅；失败时返回错误描述，否则返回 null。 */
    suspend fun refresh(subId: String): String? {
        // Returns null both on success and when the subscription is unknown or already refreshing,
        // so null does not prove that a fetch happened.
        val sub = sub(subId) ?: return null
        if (subId in _refreshing.value) return null
        _refreshing.value = _refreshing.value + subId
        try {
            // The network fetch runs outside the mutex, so other mutations are not blocked while
            // it is in flight.
            val outcome: FetchOutcome = fetcher.fetch(sub.url)
            return mutex.withLock {
                val now = Time.nowMs()
                // The record is read again under the lock, since it may have been deleted or
                // edited during the fetch. For a deleted one, the outcome is discarded.
                val cur = sub(subId) ?: return@withLock null
                when (outcome) {
                    is FetchOutcome.Success -> {
                        val updated = applySuccess(cur, outcome, now)
                        _subs.value = _subs.value.map { if (it.id == subId) updated else it }
                        saveSubs()
                        saveNodes()
                        null
                    }
                    is FetchOutcome.Failure -> {
                        val failures = cur.failures + 1
                        // Example: the third consecutive failure passes 3 to nextDelayMinutes; if
                        // that returns 30, nextRetryAt is now + 1,800,000 ms. A null delay or a
                        // non-retryable failure leaves nextRetryAt null, so only the regular
                        // interval can trigger the next attempt.
                        val retry = if (outcome.retryable) {
                            SubscriptionRetry.nextDelayMinutes(failures)?.let { now + it * 60_000L }
                        } else null
                        _subs.value = _subs.value.map {
                            if (it.id != subId) it else it.copy(
                                lastAttemptAt = now,
                                lastError = outcome.message,
                                lastHttpStatus = outcome.httpStatus,
                                certificateFailure = outcome.kind == FetchFailure.CERTIFICATE,
                                failures = failures,
                                nextRetryAt = retry,
                            )
                        }
                        saveSubs()
                        outcome.message
                    }
                }
            }
        } finally {
            // The finally block clears the in-progress mark even when the fetch or merge throws or
            // the coroutine is cancelled.
            _refreshing.value = _refreshing.value - subId
        }
    }

    /** 到期检查：失败退避到期 / 常规间隔到期。 */
    private suspend fun updateDue() {
        // Example: intervalHours = 6 makes a subscription due 21,600,000 ms after its last
        // attempt, and one never attempted counts from 0, so it is due at once. Auto-stopped
        // subscriptions are skipped even with a retry pending.
        if (!_loaded.value) return
        val now = Time.nowMs()
        val due = _subs.value.filter { sub ->
            if (sub.autoStopped) return@filter false
            val retryDue = sub.nextRetryAt?.let { now >= it } ?: false
            val intervalDue = sub.intervalHours?.let { hours ->
                (now - (sub.lastAttemptAt ?: 0L)) >= hours * 3_600_000L
            } ?: false
            retryDue || intervalDue
        }
        // Refreshes run one after another, each taking the mutex only for its merge.
        for (sub in due) refresh(sub.id)
    }

    /** Delete a subscription and every node that came from it. */
    suspend fun deleteSubscription(id: String) = mutex.withLock {
        // Node ids are collected before the nodes are removed, so the chains that used them can
        // still be found.
        val removedIds = _nodes.value.filter { it.subId == id }.map { it.id }.toSet()
        _nodes.value = _nodes.value.filter { it.subId != id }
        _subs.value = _subs.value.filter { it.id != id }
        dropChainsUsing(removedIds)
        // routing rules are stored per subscription
        store.delete(rulesKey(id))
        // Collapsed and expanded view state is keyed by subscription id, so those entries go with
        // the subscription.
        _prefs.value = _prefs.value.copy(
            collapsed = _prefs.value.collapsed - id,
            expanded = _prefs.value.expanded - id,
        )
        saveNodes(); saveSubs(); savePrefs()
    }

    suspend fun saveChain(chain: ChainRecord): String {
        return mutex.withLock {
            // An empty id marks a new chain, which gets a "c-" id and a creation time. Otherwise
            // the chain with that id is replaced, or appended if none matches.
            val r = if (chain.id.isEmpty()) chain.copy(id = newId("c-"), createdAt = Time.nowMs()) else chain
            val exists = _chains.value.any { it.id == r.id }
            _chains.value = if (exists) _chains.value.map { if (it.id == r.id) r else it } else _chains.value + r
            // drop the stale latency result for this chain
            _latency.update { it - r.id }
            saveChains()
            r.id
        }
    }

    suspend fun renameChain(id: String, name: String) = mutex.withLock {
        _chains.value = _chains.value.map { if (it.id == id) it.copy(name = name) else it }; saveChains()
    }

    /** Recomputes the names of auto-named chains from their hops and saves if any changed. */
    private suspend fun renameChainsAuto() {
        // Example: a node hop named "Tokyo" followed by a missing node gives "Tokyo → ", since a
        // null hop name becomes empty. _chains is reassigned every time but saved only on a
        // change.
        var changed = false
        val updated = _chains.value.map { c ->
            if (!c.autoName) {
                c
            } else {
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
        if (changed) {
            saveChains()
        }
    }
    // region Chains

    suspend fun deleteChain(id: String) = mutex.withLock {
        _chains.value = _chains.value.filter { it.id != id }
        saveChains()
    }

    /** Resolves a HopRef to its display name (null: missing node/service). */
    fun hopName(ref: HopRef): String? = when (ref) {
        is HopRef.Node -> node(ref.nodeId)?.name
        is HopRef.Service -> {
            // A service missing from the cache yields null, as does a missing node.
            val service = graph.services.cached(ref.serviceId) ?: return null
            serviceTitle(service.type, service.id)
        }
    }

    /**
     * The title comes from a localized template chosen by product type and filled with the service
     * id.
     */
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
                // The parsed node is copied with the record's name, so a rename shows on the hop
                // without reparsing. UDP support comes from udpOf.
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

    /**
     * The outbound is generated with the record id as its second argument. UDP counts as usable
     * unless tested or declared NO, so UNKNOWN counts as usable.
     */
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
        // Tries the engine's direct UDP test first. A blocked target, an unknown node or an
        // unparsable record returns null without storing anything.
        if (graph.engine.testBlocked(ConnectTarget.Imported(nodeId))) return null
        val rec = node(nodeId) ?: return null
        val hop = hopOf(rec) ?: return null
        var udp = graph.engine.testUdp(hop)
        if (udp == null) {
            // Fall back to a full check of this single hop
            val target = ConnectTarget.Imported(nodeId)
            val resolved = ResolvedTarget(target, rec.name, null, null, listOf(hop))
            val res = graph.engine.check(CheckRequest(target, resolved = resolved))
                .filterIsInstance<CheckProgress.Done>().first().result
            val h = res.hops.firstOrNull()
            // In the fallback, a hop with no latency means the check failed, giving null; a
            // reachable hop with no UDP verdict counts as false.
            udp = if (h?.latencyMs == null) null else h.udpOk ?: false
        }
        // Only a definite result is stored; it then overrides the parsed UDP metadata in udpOf.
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

    /**
     * 解析一跳服务为 [Hop]：取档案的首个传输与入口（无入口时用出站的 server，端口缺省 443）。
     * 缓存中无此服务、档案加载失败或档案无传输时返回 null。
     */
    suspend fun hopOfService(serviceId: String): Hop? {
        // The cached service, its profile and a first transport are all required; the detail only
        // supplies the protocol label.
        val s = graph.services.cached(serviceId) ?: return null
        val profile = runCatching { graph.services.profile(serviceId) }.getOrNull() ?: return null
        // A failed detail load only costs the protocol name, which falls back to "CalvoVex".
        val detail = runCatching { graph.services.detail(serviceId) }.getOrNull()
        val t = profile.transports.firstOrNull() ?: return null
        val entry = profile.entries.firstOrNull()
        // The first entry's host wins. Otherwise the outbound's server value is used, with
        // surrounding quotes trimmed from its text form.
        val host = entry?.host
            ?: (t.outbound["server"]?.toString()?.trim('"')) ?: return null
        // A missing server_port, or one whose text is not a plain integer, falls back to 443.
        val port = t.outbound["server_port"]?.toString()?.toIntOrNull() ?: 443
        return Hop(
            name = serviceTitle(s.type, serviceId),
            protocol = detail?.publicLink?.protocol ?: "CalvoVex",
            server = host,
            port = port,
            outbound = t.outbound,
            serviceId = serviceId,
            expectedExitIp = profile.expectedExitIp,
        )
    }

    /**
     * 把一条链的引用列表解析为有序 [Hop] 列表（节点引用与服务引用统一解析）。
     * 任一环无法解析则返回 null。
     */
    suspend fun hopsOf(chain: ChainRecord): List<Hop>? {
        // Hops keep chain order. The first unresolvable hop makes the whole result null, so
        // callers never get a partial chain.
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

    /**
     * Updates the flow without saving; persistLatency writes the map out later.
     */
    internal fun setLatency(id: String, v: Latency) { _latency.update { it + (id to v) } }

    private suspend fun persistLatency() {
        // Example: Ms(120) is stored as 120 and Timeout as -1. Testing entries are left out, so an
        // interrupted test does not come back as in progress after a load.
        val ms = _latency.value.mapNotNull { (k, v) ->
            when (v) { is Latency.Ms -> k to v.ms; Latency.Timeout -> k to -1; Latency.Testing -> null }
        }.toMap()
        // The computed map replaces the persisted latency wholesale.
        _prefs.value = _prefs.value.copy(latency = ms)
        savePrefs()
    }

    /** 批量测试节点延迟：跳过引擎禁测的节点，其余先标为测试中，测完一次落盘。 */
    suspend fun testNodes(all: List<String>) {
        // Blocked nodes keep whatever latency they had. coroutineScope waits for every coroutine
        // started by checkNodes before the results are persisted.
        val runnable = all.filterNot { graph.engine.testBlocked(ConnectTarget.Imported(it)) }
        if (runnable.isEmpty()) return
        runnable.forEach { setLatency(it, Latency.Testing) }
        coroutineScope { checkNodes(runnable) }
        persistLatency()
    }

    /** 批量测试链延迟：跳过引擎禁测的链，其余先标为测试中，测完一次落盘。 */
    suspend fun testChains(all: List<String>) {
        // Same flow as testNodes, with chain ids as the latency keys.
        val runnable = all.filterNot { graph.engine.testBlocked(ConnectTarget.Chain(it)) }
        if (runnable.isEmpty()) return
        runnable.forEach { setLatency(it, Latency.Testing) }
        coroutineScope { checkChains(runnable) }
        persistLatency()
    }

    /** 记录链上相邻两环之间的时延：逐对键入 [hopLatencyKey]；有记录时一次落盘。 */
    suspend fun recordHopLatencies(hops: List<HopRef>, ms: List<Int?>) {
        // Example: hops [A, B, C] with ms [null, 40, 55] store 40 for the A–B pair and 55 for B–C.
        // ms[0] is never read, and a null entry skips its pair.
        var any = false
        for (i in 1 until hops.size) {
            val v = ms.getOrNull(i) ?: continue
            setLatency(hopLatencyKey(hops[i - 1], hops[i]), Latency.Ms(v))
            any = true
        }
        if (any) persistLatency()
    }

 /**
  * Service results are keyed as "svc:" plus the service id, and are saved once after all probes
  * finish.
  */
 suspend fun testServices(all:List<String>){ val ids=all.filterNot{graph.engine.testBlocked(ConnectTarget.Service(it))}
    if(ids.isEmpty())return; ids.forEach{setLatency("svc:$it",Latency.Testing)}; coroutineScope{probeServices(ids)}; persistLatency() }
    // The service ids are read before the three tests are launched.
    suspend fun testEverything(){ val services=graph.services.services.value.orEmpty().map{it.id}
        // A null service list counts as empty.
        testEverything(services) }
    /**
     * Every preference change goes through this read-modify-write, which saves all preferences at
     * once.
     */
    private suspend fun updatePrefs(f:(ConfigPrefs)->ConfigPrefs){_prefs.value=f(_prefs.value);savePrefs()}
    /**
     * The toggles launch on the graph scope and return the Job, so the change lands
     * asynchronously.
     */
    fun toggleSort()=scope.launch{updatePrefs{it.copy(sortByLatency=!it.sortByLatency)}}
    fun toggleCollapsed(key:String)=scope.launch{updatePrefs{p->p.copy(collapsed=if(key in p.collapsed)p.collapsed-key else p.collapsed+key)}}
    fun toggleExpanded(key:String)=scope.launch{updatePrefs{p->p.copy(expanded=if(key in p.expanded)p.expanded-key else p.expanded+key)}}
    /**
     * A stored result overrides parsed UDP support in udpOf until it is replaced.
     */
    suspend fun setUdpTested(nodeId:String,ok:Boolean){updatePrefs{it.copy(udpTested=it.udpTested+(nodeId to ok))}}
    /** Persists the last-observed clipboard hash through the shared updatePrefs path. */
    suspend fun setClipHash(hash:Int){updatePrefs{it.copy(clipHash=hash)}}
    // Entries are stored as "serviceId|ip".
    suspend fun markWhitelistAdded(serviceId:String,ip:String)=
        updatePrefs{it.copy(whitelistAdded=(it.whitelistAdded+"$serviceId|$ip").distinct())}
    /**
     * Only entries recorded by markWhitelistAdded count here.
     */
    fun whitelistAdded(serviceId:String,ip:String):Boolean="$serviceId|$ip" in _prefs.value.whitelistAdded
    /**
     * Also true when the cached service detail lists the IP; with no cached detail, only the local
     * record counts.
     */
    fun whitelistHas(serviceId:String,ip:String):Boolean=whitelistAdded(serviceId,ip)||
        (graph.services.cachedDetail(serviceId)?.whitelist?.ips?.contains(ip)==true)
    /**
     * Null when the detail is not cached or has no whitelist.
     */
    fun whitelistUrl(serviceId:String):String?=graph.services.cachedDetail(serviceId)?.whitelist?.manageUrl
}
