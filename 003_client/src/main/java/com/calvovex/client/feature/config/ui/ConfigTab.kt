/*
 * Builds the settings tab. Plain helper functions turn repository records (services, chains,
 * self-added nodes and subscriptions), together with prefs and latency maps, into display items.
 * rememberConfigListState collects every relevant StateFlow and rebuilds one ConfigListState
 * whenever any of them emits. ConfigTab renders that state and routes user actions through an
 * anonymous ConfigListActions to background repo jobs, navigation or the sheet stored in ConfigUi.
 * The clipboard prompt is local state, and ConfigActionsHost draws the sheets.
 */
package com.calvovex.client.feature.config.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalWindowInfo
import com.calvovex.client.AppGraph
import com.calvovex.client.LocalAppGraph
import com.calvovex.client.core.engine.ConnectTarget
import com.calvovex.client.core.model.ProductType
import com.calvovex.client.core.model.ServiceStatus
import com.calvovex.client.core.model.ServiceSummary
import com.calvovex.client.core.nav.AppNav
import com.calvovex.client.core.nav.LocalAppNav
import com.calvovex.client.core.nav.ServiceDetailRoute
import com.calvovex.client.core.session.SessionState
import com.calvovex.client.core.ui.components.NmSnackbarContent
import com.calvovex.client.core.util.Texts
import com.calvovex.client.feature.config.ChainEditRoute
import com.calvovex.client.feature.config.ConfigHolder
import com.calvovex.client.feature.config.SubFormRoute
import com.calvovex.client.feature.config.data.ChainRecord
import com.calvovex.client.feature.config.data.ConfigPrefs
import com.calvovex.client.feature.config.data.ConfigRepository
import com.calvovex.client.feature.config.data.HopRef
import com.calvovex.client.feature.config.data.Latency
import com.calvovex.client.feature.config.data.NodeRecord
import com.calvovex.client.feature.config.data.SubRecord
import com.calvovex.client.feature.config.data.autoStopped
import com.calvovex.client.feature.config.data.hasTraffic
import com.calvovex.client.feature.config.data.used
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.check_busy_connected
import com.calvovex.client.resources.config_chain_broken
import com.calvovex.client.resources.config_chain_sub
import com.calvovex.client.resources.config_chain_sub_foreign
import com.calvovex.client.resources.config_chain_sub_mixed
import com.calvovex.client.resources.config_clip_add_sub
import com.calvovex.client.resources.config_clip_found
import com.calvovex.client.resources.config_clip_found_sub
import com.calvovex.client.resources.config_import
import com.calvovex.client.resources.config_service_tunnel_sub
import com.calvovex.client.resources.config_sorted_default
import com.calvovex.client.resources.config_sorted_latency
import com.calvovex.client.resources.config_sub_fail_stopped
import kotlinx.coroutines.launch

/**
 * 设置 Tab：服务、链、自建节点与订阅的列表，外加剪贴板提示与各弹层。
 */

const val MINE_KEY = "mine"

/** 延迟排序权重：毫秒值 < 超时 < 测试中 / 未测。 */
fun latencyRank(l: Latency?): Long = when (l) {
    is Latency.Ms -> l.ms.toLong()
    // Ascending sort puts measured values first. For example, 450 ms ranks 450, a timeout ranks
    // 1,000,000, and testing or untested ranks 2,000,000.
    Latency.Timeout -> 1_000_000L
    Latency.Testing, null -> 2_000_000L
}

/** 以首个「，」或「。」把错误信息拆成标题与说明；说明补全句号。 */
fun splitReason(msg: String): Pair<String, String?> {
    // Splits at the fullwidth comma or the ideographic full stop, whichever comes first.
    val i = msg.indexOfFirst { it == '\uFF0C' || it == '\u3002' }
    // A result of -1 (no separator) or 0 (separator at the start) keeps the whole message as the
    // title, with trailing full stops trimmed.
    if (i <= 0) return msg.trimEnd('\u3002') to null
    val title = msg.substring(0, i)
    var rest = msg.substring(i + 1).trim()
    // A separator at the very end leaves no detail, so "失败，" gives ("失败", null), while "失败，超时"
    // gives ("失败", "超时。").
    if (rest.isEmpty()) return title to null
    if (!rest.endsWith("\u3002")) rest += "\u3002"
    return title to rest
}

/** 可用服务：仅 Active，Tunnel 置顶，其余按 id。 */
fun usableServices(list: List<ServiceSummary>?): List<ServiceSummary> =
    (list ?: emptyList())
        .filter { it.status == ServiceStatus.Active }
        .sortedWith(compareBy<ServiceSummary>({ if (it.type == ProductType.Tunnel) 0 else 1 }, { it.id }))

/**
 * Proxy joins region and protocol with a middle dot and drops nulls, so with both missing the
 * subtitle is empty.
 */
fun serviceSubtitle(res: Texts, s: ServiceSummary, protocol: String?): String = when (s.type) {
    ProductType.Tunnel -> res.getString(Res.string.config_service_tunnel_sub, s.regionLabel)
    ProductType.Proxy -> listOfNotNull(s.regionLabel, protocol).joinToString(" \u00b7 ")
}

/** 链副标题；第二项为「有跳点已失效」。 */
fun chainSubtitle(
    res: Texts,
    repo: ConfigRepository,
    c: ChainRecord,
    services: List<ServiceSummary>?,
): Pair<String, Boolean> {
    // A hop whose name the repo cannot resolve marks the whole chain broken, and this case takes
    // priority over every other subtitle.
    val broken = c.hops.any { repo.hopName(it) == null }
    if (broken) return res.getString(Res.string.config_chain_broken) to true
    // An exit is found only when the last hop is a service that is present in the current list; a
    // null list yields no exit.
    val exit = (c.hops.lastOrNull() as? HopRef.Service)?.let { l ->
        (services ?: emptyList()).firstOrNull { it.id == l.serviceId }
    }
    val text = if (exit != null) {
        res.getString(Res.string.config_chain_sub, c.hops.size, exit.exitIp, exit.regionLabel)
    } else if (c.hops.none { it is HopRef.Service }) {
        res.getString(Res.string.config_chain_sub_foreign, c.hops.size)
    } else {
        res.getString(Res.string.config_chain_sub_mixed, c.hops.size)
    }
    return text to false
}

fun nodeItem(repo: ConfigRepository, rec: NodeRecord, latency: Map<String, Latency>): NodeItem? {
    // Records the repo cannot turn into a proxy are dropped from every list.
    val p = repo.proxy(rec) ?: return null
    // Subscription nodes show only the server, while self-added nodes show host and port.
    return NodeItem(
        rec.id,
        rec.name,
        p.protocolLabel,
        if (rec.subId == null) p.hostPort else p.server,
        latency[rec.id],
    )
}

/** 按延迟排序时优先用已保存的延迟，其次用当前结果（测试中视为未测）。 */
fun sortNodes(items: List<NodeItem>, prefs: ConfigPrefs, byLatency: Boolean): List<NodeItem> =
    if (!byLatency) {
        items
    } else {
        // A saved latency in prefs wins over the live result, and a live Testing counts as
        // untested. sortedBy is stable, so nodes with equal rank keep their repository order.
        items.sortedBy {
            latencyRank(Latency.of(prefs.latency[it.id]) ?: it.latency.takeIf { l -> l !is Latency.Testing })
        }
    }

fun subItem(
    res: Texts,
    repo: ConfigRepository,
    sub: SubRecord,
    nodes: List<NodeRecord>,
    prefs: ConfigPrefs,
    latency: Map<String, Latency>,
    refreshing: Set<String>,
): SubItem {
    val items = nodes.filter { it.subId == sub.id }.mapNotNull { nodeItem(repo, it, latency) }
    // Used/total appears only when hasTraffic holds; if only the used bytes are known, those are
    // shown; otherwise there is no traffic line.
    val traffic = when {
        sub.hasTraffic -> Fmt.usedOfTotal(sub.used ?: 0L, sub.total ?: 0L)
        sub.used != null -> Fmt.bytes(sub.used!!)
        else -> null
    }
    // A failure card exists only while lastError is set. When the subscription was auto-stopped,
    // the stop notice is appended to the detail with no separator, or it stands alone if there is
    // no detail.
    val failure = sub.lastError?.let { err ->
        val (title, detail) = splitReason(err)
        SubFailure(
            title,
            if (sub.autoStopped) {
                listOfNotNull(detail, res.getString(Res.string.config_sub_fail_stopped)).joinToString("")
            } else {
                detail
            },
            sub.lastSuccessAt?.let { Fmt.md(it) },
            items.size,
        )
    }
    // An expire value of zero or less is treated as no expiry; positive values are seconds and are
    // formatted as a date.
    return SubItem(
        sub.id,
        sub.name,
        items.size,
        traffic,
        sub.expire?.takeIf { it > 0L }?.let { Fmt.dateOfSeconds(it) },
        failure,
        sub.id in prefs.collapsed,
        sub.id in prefs.expanded,
        sub.id in refreshing,
        sortNodes(items, prefs, prefs.sortByLatency),
    )
}

/**
 * Every StateFlow read here becomes a remember key, so the item lists are rebuilt only when one of
 * those values changes.
 */
@Composable
fun rememberConfigListState(graph: AppGraph, repo: ConfigRepository): ConfigListState {
    val res = Texts
    val services by graph.services.services.collectAsState()
    val nodes by repo.nodes.collectAsState()
    val subs by repo.subs.collectAsState()
    val chains by repo.chains.collectAsState()
    val prefs by repo.prefs.collectAsState()
    val latency by repo.latency.collectAsState()
    val refreshing by repo.refreshing.collectAsState()
    val protocols by repo.serviceProtocols.collectAsState()
    val selected by graph.connection.selected.collectAsState()
    val session by graph.session.state.collectAsState()
    // Only a signed-in session contributes an email; any other state gives null.
    val email = (session as? SessionState.SignedIn)?.me?.email

    // Texts is not a key, so the formatted strings are fixed until one of the listed inputs
    // changes.
    return remember(services, nodes, subs, chains, prefs, latency, refreshing, protocols, selected, email) {
        // Service latencies live in the shared map under a "svc:" prefix, which keeps them apart
        // from node and chain ids.
        val svc = usableServices(services).map { s ->
            SvcItem(
                s.id,
                repo.serviceTitle(s.type, s.id),
                serviceSubtitle(res, s, protocols[s.id]),
                latency["svc:" + s.id],
            )
        }
        // Chains keep their own latency entry keyed by chain id.
        val chainList = chains.map { c ->
            val (sub, broken) = chainSubtitle(res, repo, c, services)
            ChainItem(c.id, c.name, sub, latency[c.id], broken)
        }
        // Chains are ordered by saved latency first and live latency second, with the same ranks
        // used for nodes.
        val chainItems = if (prefs.sortByLatency) {
            chainList.sortedBy { latencyRank(Latency.of(prefs.latency[it.id]) ?: it.latency) }
        } else {
            chainList
        }
        // Nodes without a subId are the user's own; subscription nodes appear only under their
        // subscription.
        val mine = nodes.filter { it.subId == null }.mapNotNull { nodeItem(repo, it, latency) }
        // The services == null flag lets the screen tell "not loaded yet" apart from "no active
        // services".
        ConfigListState(
            email,
            svc,
            services == null,
            chainItems,
            sortNodes(mine, prefs, prefs.sortByLatency),
            MINE_KEY in prefs.expanded,
            subs.map { subItem(res, repo, it, nodes, prefs, latency, refreshing) },
            selected,
            prefs.sortByLatency,
        )
    }
}

/**
 * Only shows a notice; callers still start their test afterwards.
 */
private fun hintIfBlocked(graph: AppGraph, nav: AppNav, res: Texts) {
    if (graph.engine.testBlocked(null)) nav.snack(res.getString(Res.string.check_busy_connected))
}

@Composable
fun ConfigTab(modifier: Modifier = Modifier) {
    val graph = LocalAppGraph.current
    val nav = LocalAppNav.current
    val host = graph.host
    val res = com.calvovex.client.core.util.Texts
    val repo = com.calvovex.client.feature.config.ConfigHolder.repo
    val commands = rememberConfigCommands()
    // ConfigUi holds the current sheet, written by the actions below and read by
    // ConfigActionsHost.
    val ui = remember { ConfigUi() }
    val scope = rememberCoroutineScope()   // 重试订阅用

    val state = rememberConfigListState(graph, repo)
    // 当前显示的剪贴板提示
    var clip: ClipPrompt? by remember { mutableStateOf(null) }

    // 外部导航发来的配置请求：打开导入弹层
    LaunchedEffect(nav) {
        // The collector runs for as long as nav stays the same instance, and restarts if it
        // changes.
        nav.configRequests.collect(ConfigRequestCollector(ui, nav))
    }

    // 窗口激活且数据已加载时检测剪贴板，有候选则提示
    val focused = LocalWindowInfo.current.isWindowFocused
    val loaded by repo.loaded.collectAsState()
    // Re-checks on every change of focus or load state, but assigns clip only when a candidate is
    // found, so an existing prompt is not cleared here.
    LaunchedEffect(focused, loaded) {
        if (focused && loaded) ClipWatcher.check(host.clipboard, repo)?.let { clip = it }
    }

    // 尚无延迟记录的服务在后台补测
    val svcIds = state.services.map { it.id }
    // Keyed on the id list, so it reruns when the set of usable services changes, and only ids
    // with no latency entry are tested.
    LaunchedEffect(svcIds) {
        val missing = svcIds.filter { repo.latency.value["svc:$it"] == null }
        if (missing.isNotEmpty()) {
            repo.runInBackground { testServices(missing) }
        }
    }

    // Keyed only on commands and repo, so graph, nav, ui and scope are captured from the
    // composition that created the object.
    val actions = remember(commands, repo) { object : ConfigListActions() {
        override fun testAll() { hintIfBlocked(graph, nav, res); repo.runInBackground { testAll() } }
        override fun toggleSort() {
            // Read before toggling so the snackbar names the new sort mode.
            val next = !repo.prefs.value.sortByLatency
            repo.toggleSort()
            nav.snack(res.getString(if (next) Res.string.config_sorted_latency else Res.string.config_sorted_default))
        }
        override fun openImport() { ui.sheet = ConfigSheet.Import }
        /**
         * Choosing a target also dismisses any clipboard prompt.
         */
        override fun select(target: ConnectTarget, name: String) { clip = null; commands.select(target, name) }
        override fun nodeMenu(id: String) { ui.sheet = ConfigSheet.NodeMenu(id) }
        override fun chainMenu(id: String) { ui.sheet = ConfigSheet.ChainMenu(id) }
        override fun serviceDetail(id: String) { nav.navigate(ServiceDetailRoute(id)) }
        override fun testServices() {
            // Reads the service flow at call time instead of the remembered state, so the list is
            // current even if state has not recomposed.
            val ids = usableServices(graph.services.services.value).map { it.id }
            hintIfBlocked(graph, nav, res); repo.runInBackground { testServices(ids) }
        }
        override fun newChain() { nav.navigate(ChainEditRoute()) }
        override fun testMine() { hintIfBlocked(graph, nav, res); repo.runInBackground { testMine() } }
        override fun toggleMine() { repo.toggleExpanded(MINE_KEY) }
        override fun testSub(id: String) { hintIfBlocked(graph, nav, res); repo.runInBackground { testSub(id) } }
        override fun subMenu(id: String) { ui.sheet = ConfigSheet.SubMenu(id) }
        override fun toggleCollapsed(id: String) { repo.toggleCollapsed(id) }
        override fun toggleExpanded(id: String) { repo.toggleExpanded(id) }
        override fun retrySub(id: String) {
            // refresh returns an error message or null; only its title part goes into the
            // snackbar.
            scope.launch { repo.refresh(id)?.let { nav.snack(splitReason(it).first) } }
        }
        override fun editSub(id: String) { nav.navigate(SubFormRoute(subId = id)) }
    } }

    // The Box lets the clipboard snackbar align to the bottom on top of the list.
    Box(modifier.fillMaxSize()) {
        ConfigListScreen(state = state, actions = actions)

        // 剪贴板候选提示
        when (val c = clip) {
            is ClipPrompt.Nodes -> NmSnackbarContent(
                message = res.getString(Res.string.config_clip_found, c.count, c.protocols),
                action = res.getString(Res.string.config_import),
                onAction = { clip = null; commands.openPreview(ImportSource.Clipboard, c.text) },
                onDismiss = { clip = null },
                modifier = Modifier.align(Alignment.BottomCenter),
            )
            is ClipPrompt.Subscription -> NmSnackbarContent(
                message = res.getString(Res.string.config_clip_found_sub),
                action = res.getString(Res.string.config_clip_add_sub),
                onAction = { clip = null; nav.navigate(SubFormRoute(url = c.url)) },
                onDismiss = { clip = null },
                modifier = Modifier.align(Alignment.BottomCenter),
            )
            // No candidate means no prompt is shown.
            null -> {}
        }
    }
    // 各弹层
    ConfigActionsHost(ui = ui, commands = commands)
}
