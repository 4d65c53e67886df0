/*
 * Config page commands that turn user actions into calls on the graph's connection, services and
 * host, and give feedback through nav snacks, tab switches and navigation. Whether the engine is
 * connecting or connected drives most of it: select redials when active and only records the
 * selection otherwise, offering a connect action, while inUse answers false whenever inactive.
 * dropSelection and inUse take the repository so a deletion also covers chains that route through
 * deleted nodes. Import entries either park the text in ConfigHolder and open a preview or, for a
 * QR holding just one subscription URL, open the subscription form.
 */
package com.calvovex.client.feature.config.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.calvovex.client.AppGraph
import com.calvovex.client.LocalAppGraph
import com.calvovex.client.core.engine.ConnectTarget
import com.calvovex.client.core.engine.EngineState
import com.calvovex.client.core.engine.target
import com.calvovex.client.core.nav.AppNav
import com.calvovex.client.core.nav.LocalAppNav
import com.calvovex.client.core.nav.ServiceDetailRoute
import com.calvovex.client.core.ui.components.MainTab
import com.calvovex.client.core.util.Texts
import com.calvovex.client.feature.config.ConfigHolder
import com.calvovex.client.feature.config.ImportPreviewRoute
import com.calvovex.client.feature.config.PasteRoute
import com.calvovex.client.feature.config.PendingImport
import com.calvovex.client.feature.config.SubFormRoute
import com.calvovex.client.feature.config.data.ConfigRepository
import com.calvovex.client.feature.config.data.HopRef
import com.calvovex.client.importer.Importer
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.config_chain_whitelist_marked
import com.calvovex.client.resources.config_connect
import com.calvovex.client.resources.config_qr_none
import com.calvovex.client.resources.config_selected
import com.calvovex.client.resources.config_switched

/**
 * 配置页的命令：选择/连接/断开、选中项被删后的回退、在用判定、白名单入口与导入入口。
 */
class ConfigCommands(private val graph: AppGraph, private val nav: AppNav) {
    private val res = Texts

    /**
     * Connecting counts as active too, so a dial in progress is treated like an established
     * connection by select and inUse.
     */
    private fun active(): Boolean =
        graph.connection.state.value.let { it is EngineState.Connected || it is EngineState.Connecting }

    fun select(target: ConnectTarget, name: String) {
        if (active()) {
            // Picking the target already being dialed or used does nothing, avoiding a redundant
            // reconnect and snack.
            if (graph.connection.state.value.target == target) return
            // 连着时直接拨新目标
            graph.connection.connect(target)
            nav.snack(res.getString(Res.string.config_switched, name))
        } else {
            // Idle case: only the selection is recorded; the snack's action button dials it
            // through connectNow.
            graph.connection.select(target)
            nav.snack(res.getString(Res.string.config_selected, name), res.getString(Res.string.config_connect)) {
                connectNow(target)
            }
        }
    }

    /** 拨号并切到服务页。 */
    fun connectNow(target: ConnectTarget) {
        graph.connection.connect(target)
        nav.switchTab(MainTab.Services)
    }

    fun disconnect() = graph.connection.disconnect()

    /**
     * 当前选中项被删（[nodeIds] 中的节点、[chainIds] 中的链，或用到这些节点的链）时，改选第一个可用服务。
     */
    fun dropSelection(repo: ConfigRepository, nodeIds: Set<String> = emptySet(), chainIds: Set<String> = emptySet()) {
        // 用到被删节点的链也算被删
        val goneChains = chainIds + repo.chainsUsing(nodeIds).map { it.id }
        // With nothing selected there is nothing to fall back from, so it returns early; service
        // targets are never treated as hit.
        val hit = when (val t = graph.connection.selected.value ?: return) {
            is ConnectTarget.Imported -> t.nodeId in nodeIds
            is ConnectTarget.Chain -> t.chainId in goneChains
            else -> false
        }
        // If there is no usable service, firstOrNull yields null and the stale selection stays
        // untouched.
        if (hit) usableServices(graph.services.services.value).firstOrNull()
            ?.let { graph.connection.select(ConnectTarget.Service(it.id)) }
    }

    /** 在用判定：连接中/已连接的目标是否为给定节点、给定链，或经过给定节点的链。 */
    fun inUse(repo: ConfigRepository, nodeIds: Set<String> = emptySet(), chainIds: Set<String> = emptySet()): Boolean {
        if (!active()) return false
        // Checks the live engine target rather than the selection; e.g. a chain whose hops include
        // node n1 counts as in use when n1 is in nodeIds, even with chainIds empty.
        return when (val t = graph.connection.state.value.target) {
            is ConnectTarget.Imported -> t.nodeId in nodeIds
            is ConnectTarget.Chain ->
                t.chainId in chainIds || repo.chain(t.chainId)?.hops?.any { it is HopRef.Node && it.nodeId in nodeIds } == true
            else -> false
        }
    }

    /**
     * 打开服务的白名单页；mock 模式下只记下已添加（带 [ip] 时）并提示。
     */
    fun openWhitelist(repo: ConfigRepository, serviceId: String, ip: String?) {
        if (graph.isMock) {
            // The mark is written only when an ip is given, but the snack shows either way.
            ip?.let { repo.runInBackground { markWhitelistAdded(serviceId, it) } }
            nav.snack(res.getString(Res.string.config_chain_whitelist_marked))
            return
        }
        val url = repo.whitelistUrl(serviceId)
        // Falls back to service detail both when the repository has no URL and when the host
        // reports it could not open it.
        if (url == null || !graph.host.links.open(url)) {
            // 没有链接或打不开时转到服务详情
            nav.navigate(ServiceDetailRoute(serviceId))
        }
    }

    /** 打开导入预览。 */
    fun openPreview(source: ImportSource, text: String, fileName: String? = null) {
        // The pending import is stored in ConfigHolder, and the route receives the result of
        // putImport.
        nav.navigate(ImportPreviewRoute(ConfigHolder.putImport(PendingImport(source, text, fileName))))
    }

    fun pasteFromClipboard() {
        // A null or blank clipboard falls through to the manual paste screen.
        graph.host.clipboard.readText()?.takeIf { it.isNotBlank() }?.let { openPreview(ImportSource.Clipboard, it) }
            ?: nav.navigate(PasteRoute)
    }

    fun handleQr(text: String?) {
        if (text.isNullOrBlank()) { nav.snack(res.getString(Res.string.config_qr_none)); return }
        // 只有一个订阅 URL 且没有节点时直接打开订阅表单
        val imported = Importer.parse(text)
        // E.g. one subscription URL and no nodes opens the form; two URLs, or any node, goes to
        // the preview instead.
        if (imported.nodes.isEmpty() && imported.subscriptionUrls.size == 1)
            nav.navigate(SubFormRoute(url = imported.subscriptionUrls.single()))
        else openPreview(ImportSource.Qr, text)
    }
}

/** 当前 graph 与 nav 上的配置命令。 */
@Composable
fun rememberConfigCommands(): ConfigCommands {
    val graph = LocalAppGraph.current
    val nav = LocalAppNav.current
    // Keyed on graph and nav, so a new instance is built only when either composition local
    // changes.
    return remember(graph, nav) { ConfigCommands(graph, nav) }
}
