package com.calvovex.client.feature.config.data

import com.calvovex.client.AppGraph
import com.calvovex.client.core.engine.FakeConnectionEngine
import com.calvovex.client.core.storage.storeJson
import com.calvovex.client.importer.model.ProxyNode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

class ConfigRepository(val graph: AppGraph) {
    /** 磁盘 IO（store）序列化到此锁内。 */
    private val mutex = Mutex()

    internal val _nodes = MutableStateFlow<List<NodeRecord>>(emptyList())
    val nodes: StateFlow<List<NodeRecord>> = _nodes
    private val _subs = MutableStateFlow<List<SubRecord>>(emptyList())
    val subs: StateFlow<List<SubRecord>> = _subs
    internal val _chains = MutableStateFlow<List<ChainRecord>>(emptyList())
    val chains: StateFlow<List<ChainRecord>> = _chains
    private val _prefs = MutableStateFlow(ConfigPrefs())
    val prefs: StateFlow<ConfigPrefs> = _prefs
    internal val _loaded = MutableStateFlow(false)
    private val _latency = MutableStateFlow<Map<String, Latency>>(emptyMap())
    val latency: StateFlow<Map<String, Latency>> = _latency

    /** 当前账号的存储 key 前缀 */
    private var prefix: String = "config."
    private val parsed = HashMap<String, Pair<NodeRecord, ProxyNode>>()

    suspend fun load(acct: String?, emptyDemo: Boolean) =
        mutex.withLock {
            // Cleared first so observers never treat the previous account's data as loaded; it is
            // set true only after all five flows are published.
            _loaded.value = false
            // The cache holds the previous account's parsed nodes.
            parsed.clear()
            // A null account resets every flow to defaults and returns early, so _loaded stays
            // false and no due-set update is launched.
            if (acct == null) {
                _nodes.value = emptyList()
                _subs.value = emptyList()
                _chains.value = emptyList()
                _prefs.value = ConfigPrefs()
                _latency.value = emptyMap()
                return@withLock
            }
            // With emptyDemo in a mock build, data goes under a separate "config.e." prefix, so
            // the empty demo never reads or overwrites the seeded "config." data.
            val p = if (graph.isMock && emptyDemo) "config.e." else "config."
            prefix = p
            // A missing key or JSON that fails to decode falls back to an empty list instead of
            // failing the load.
            var nodes: List<NodeRecord> =
                getStore().read(p + "nodes")
                    ?.let { runCatching { storeJson.decodeFromString<List<NodeRecord>>(it) }.getOrNull() }
                    ?: emptyList()
            var subs: List<SubRecord> =
                getStore().read(p + "subs")
                    ?.let { runCatching { storeJson.decodeFromString<List<SubRecord>>(it) }.getOrNull() }
                    ?: emptyList()
            var chains: List<ChainRecord> =
                getStore().read(p + "chains")
                    ?.let { runCatching { storeJson.decodeFromString<List<ChainRecord>>(it) }.getOrNull() }
                    ?: emptyList()
            var prefs: ConfigPrefs =
                getStore().read(p + "prefs")
                    ?.let { runCatching { storeJson.decodeFromString<ConfigPrefs>(it) }.getOrNull() }
                    ?: ConfigPrefs()
            // demo 起步种子：MOCK 包首次进入且配置为空时，注入演示数据并写回存储
            if (graph.isMock && !emptyDemo && !prefs.seeded && nodes.isEmpty() && subs.isEmpty() && chains.isEmpty()) {
                // A mock flavor without demo config throws here, inside the lock, leaving _loaded
                // false.
                val demoConfig = graph.flavor.demo?.config ?: error("演示版没有演示数据")
                val s = withContext(Dispatchers.Default) { seedFrom(demoConfig) }
                nodes = s.nodes
                subs = s.subs
                chains = s.chains
                prefs = s.prefs
                s.rules.forEach { (id, r) -> getStore().write(p + "rules." + id, storeJson.encodeToString(r)) }
                getStore().write(p + "nodes", storeJson.encodeToString(nodes))
                getStore().write(p + "subs", storeJson.encodeToString(subs))
                getStore().write(p + "chains", storeJson.encodeToString(chains))
                getStore().write(p + "prefs", storeJson.encodeToString(prefs))
            } else {
                // MOCK 包已有配置（或空 demo）时不注入示例，只打上 seeded 标志并保存
                if (graph.isMock && !prefs.seeded) {
                    // Marking seeded here means seeding never runs later, even if the user empties
                    // the configuration.
                    prefs = prefs.copy(seeded = true)
                    getStore().write(p + "prefs", storeJson.encodeToString(prefs))
                }
            }
            // MOCK 包：把演示数据的延迟覆盖灌进 FakeConnectionEngine
            if (graph.isMock) {
                graph.flavor.demo?.config?.let { d ->
                    (graph.engine as? FakeConnectionEngine)?.latencyOverrides?.putAll(d.latencyOverrides)
                }
            }
            _nodes.value = nodes
            _subs.value = subs
            _chains.value = chains
            _prefs.value = prefs
            // Entries that Latency.of maps to null are dropped.
            _latency.value = prefs.latency
                .mapNotNull { (k, v) -> Latency.of(v)?.let { k to it } }
                .toMap()
            _loaded.value = true
            // load 完成后，按新数据求到期集（异步）
            getScope().launch { updateDue() }
        }

}
