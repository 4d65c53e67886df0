package com.calvovex.client.feature.config.data

import com.calvovex.client.AppGraph
import com.calvovex.client.importer.model.ProxyNode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

class ConfigRepository(
    private val graph: AppGraph,
    private val fetcher: SubscriptionFetcher = DefaultSubscriptionFetcher(
        graph.flavor.demo?.config,
        graph.host::readAsset,
        platformSubscriptionClient(graph.host),
    ),
) {
    /**
     * Getters re-read the graph on every access instead of caching the instance.
     */
    private val store get() = graph.accountStore
    private val scope get() = graph.scope
    private val mutex = Mutex()

    private val _nodes = MutableStateFlow<List<NodeRecord>>(emptyList())
    val nodes: StateFlow<List<NodeRecord>> = _nodes.asStateFlow()

    private val _subs = MutableStateFlow<List<SubRecord>>(emptyList())
    val subs: StateFlow<List<SubRecord>> = _subs.asStateFlow()

    private val _chains = MutableStateFlow<List<ChainRecord>>(emptyList())
    val chains: StateFlow<List<ChainRecord>> = _chains.asStateFlow()

    private val _prefs = MutableStateFlow(ConfigPrefs())
    val prefs: StateFlow<ConfigPrefs> = _prefs.asStateFlow()

    /** true once persisted config has been loaded. */
    private val _loaded = MutableStateFlow(false)
    val loaded: StateFlow<Boolean> = _loaded.asStateFlow()

    private val _latency = MutableStateFlow<Map<String, Latency>>(emptyMap())
    val latency: StateFlow<Map<String, Latency>> = _latency.asStateFlow()

    private val _refreshing = MutableStateFlow<Set<String>>(emptySet())
    val refreshing: StateFlow<Set<String>> = _refreshing.asStateFlow()

    private val _serviceProtocols = MutableStateFlow<Map<String, String>>(emptyMap())
    val serviceProtocols: StateFlow<Map<String, String>> = _serviceProtocols.asStateFlow()

    private val parsed = HashMap<String, Pair<NodeRecord, ProxyNode?>>()
    private var prefix = "config."

    init {
        // 跟随账户与 demo 状态加载已持久化的配置。
        scope.launch {
            combine(
                store.account,
                graph.demo.state.map { it != null }.distinctUntilChanged(),
            ) { account, demo -> account to demo }.collect { (account, demo) ->
                val pre = if (demo) "demo." else "config."
                // Only a change between demo and normal prefixes reloads; an account change alone
                // does not trigger load or refresh.
                if (pre == prefix) return@collect                 // 只 prefix 变才重建
                prefix = pre
                load()
                // Subscriptions are refreshed only when an account is present and the core is
                // available.
                refreshAllSubs(runIfEligible = account != null && AppGraph.HAS_CORE)
            }
        }
        // Re-apply routing when the selected server, routing settings, nodes or subscriptions change.
        scope.launch {
            combine(
                graph.connection.selected,
                graph.settings.routing,
                _nodes,
                _subs,
            ) { server, routing, _, _ -> server to routing }.collect { (server, routing) -> applyRoute() }
        }
        // 看门狗：跟随最新服务状态，在服务恢复时重新应用活跃服务的配置。
        scope.launch {
            graph.services.services.collect { services ->
                val active = services.firstOrNull { it.active }?.id
                services.filter {
                    // Only Security services carrying at least one rule set, app list, domain list
                    // or custom route get a watchdog.
                    it.kind == ServiceKind.Security &&
                        (it.ruleSetUrls.isNotEmpty() || it.globalIncludeApps.isNotEmpty() ||
                        it.globalDnsApps.isNotEmpty() || it.globalDomains.isNotEmpty() ||
                        it.customRoutes.isNotEmpty())
                }.forEach { svc ->
                    launch {
                        // Any emission of profile, recovery tick or core state rechecks whether
                        // the selected server is the active one and the tunnel is connected.
                        combine(
                            svc.activeProfileId,
                            graph.services.recoveryTick,
                            graph.core.state,
                        ) { _, _, _ -> Unit }.collect { _ ->
                            if (graph.connection.selected.value == active &&
                                graph.core.state.value is TunnelState.Connected
                            ) {
                                // runCatching keeps one failed apply from ending the collector, so
                                // later ticks can retry.
                                runCatching { graph.core.applyServiceConfig(svc.id) }
                            }
                        }
                    }
                }
            }
        }

        // 自动更新：定时检查到期的订阅并重拉。
        scope.launch {
            while (true) {
                // The first check runs only after the first 10 minutes (600,000 ms), not at
                // startup.
                kotlinx.coroutines.delay(10 * 60_000L)        // 每 10 分钟过一遍
                updateDue()
            }
        }
    }
}
