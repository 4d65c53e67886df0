/*
 * Compose UI tests of the subscription, chain, check and routing screens on one demo graph that
 * all tests in the class share. The graph is created lazily on first use, logged in with the demo
 * account, and has the config feature installed and loaded. app() hosts a tab and the config
 * routes in a NavHost with a snackbar host. It captures nav and snackbar and records every
 * snackbar message. The helpers see, said, tap and more wait for text before acting. Because the
 * repository is shared, changes persist across tests, so one test removes its chain in a finally
 * block.
 */
package com.calvovex.client.feature.config.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.calvovex.client.AppGraph
import com.calvovex.client.LocalAppGraph
import com.calvovex.client.core.engine.ConnectTarget
import com.calvovex.client.core.engine.EngineState
import com.calvovex.client.core.engine.RoutingMode
import com.calvovex.client.core.nav.AppNav
import com.calvovex.client.core.nav.LocalAppNav
import com.calvovex.client.core.nav.MainRoute
import com.calvovex.client.core.session.LoginStep
import com.calvovex.client.core.ui.theme.Appearance
import com.calvovex.client.core.ui.theme.CalvoVexTheme
import com.calvovex.client.core.util.LocalHostKind
import com.calvovex.client.demo.demoFlavor
import com.calvovex.client.desktop.DesktopHost
import com.calvovex.client.desktop.diag.DesktopCollector
import com.calvovex.client.desktop.os.DesktopOs
import com.calvovex.client.desktop.os.QuietDesktopOs
import com.calvovex.client.desktop.sys.DesktopPaths
import com.calvovex.client.feature.config.ChainEditRoute
import com.calvovex.client.feature.config.ConfigHolder
import com.calvovex.client.feature.config.configGraph
import com.calvovex.client.feature.config.data.ChainRecord
import com.calvovex.client.feature.config.data.HopRef
import com.calvovex.client.feature.config.installConfigFeature
import com.calvovex.client.feature.me.MeTab
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll

/** The subscription, chain, check and routing screens as a user works them, on the demo graph. */
@OptIn(ExperimentalTestApi::class)
class ConfigScreensUiTest {
    companion object {
        private val dir = Files.createTempDirectory("cfg3").toFile()

        /**
         * Lazy, so the graph is built inside the first test that uses it, after mainHere has set
         * the main dispatcher.
         */
        private val graph: AppGraph by lazy {
            val os = object : DesktopOs by QuietDesktopOs(DesktopOs.current) {
                override fun paths() = DesktopPaths(File(dir, "sing-box"), null, null, dir)
            }
            val host = DesktopHost(os)
            AppGraph(host, demoFlavor, DesktopCollector(host, host.netProbe)).also { g ->
                runBlocking { assertEquals(LoginStep.Done, g.session.login("demo@example.test", "any")) }
                installConfigFeature(g)
                // installConfigFeature sets ConfigHolder.repo; waiting for it to load gives every
                // test a filled repository.
                runBlocking { ConfigHolder.repo.awaitLoaded() }
            }
        }

        /** The navigation's lifecycles want the main dispatcher's thread: the test's own thread is it here. */
        @JvmStatic
        @BeforeAll
        fun mainHere() = Dispatchers.setMain(UnconfinedTestDispatcher())

        @JvmStatic
        @AfterAll
        fun tearDown() {
            Dispatchers.resetMain()
            graph.scope.cancel()
            dir.deleteRecursively()
        }
    }

    /**
     * Touching graph first forces the lazy setup, which is what sets ConfigHolder.repo.
     */
    private val repo get() = graph.let { ConfigHolder.repo }
    /**
     * Set during app()'s first composition, so both are usable only after app() has run.
     */
    private lateinit var nav: AppNav
    private lateinit var snackbar: SnackbarHostState
    /**
     * The snackbar collector adds from the composition while the test thread reads, hence a
     * concurrent list.
     */
    private val messages = CopyOnWriteArrayList<String>()

    /** The window's lifecycle, resumed, as the desktop window gives it to the navigation. */
    private val window = object : LifecycleOwner {
        // createUnsafe skips main-thread checks on the registry; RESUMED lets navigation
        // destinations reach the resumed state.
        override val lifecycle = LifecycleRegistry.createUnsafe(this).apply { currentState = Lifecycle.State.RESUMED }
    }

    /** A tab (the config tab unless told) with the config routes, as the window registers them. */
    private fun ComposeUiTest.app(tab: @Composable () -> Unit = { ConfigTab() }) = setContent {
        val controller = rememberNavController()
        val scope = rememberCoroutineScope()
        val snackbar = remember { SnackbarHostState().also { snackbar = it } }
        val appNav = remember { AppNav(controller, snackbar, scope).also { nav = it } }
        // Records each new message as it appears, so a snackbar that came and went between checks
        // is still seen.
        LaunchedEffect(snackbar) { snapshotFlow { snackbar.currentSnackbarData?.visuals?.message }.collect { it?.let(messages::add) } }
        CompositionLocalProvider(LocalLifecycleOwner provides window, LocalAppGraph provides graph, LocalAppNav provides appNav, LocalHostKind provides graph.host.kind) {
            CalvoVexTheme(Appearance.Light) {
                Box {
                    NavHost(controller, MainRoute) {
                        composable<MainRoute> { tab() }
                        configGraph(appNav)
                    }
                    SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter))
                }
            }
        }
    }

    /**
     * Waits up to 20 s for any node showing the text; substring allows a partial match.
     */
    private fun ComposeUiTest.see(text: String, substring: Boolean = false) =
        waitUntil(text, 20_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    /** A snackbar message, however briefly it showed; then the snackbar is put away, off the buttons under it. */
    private fun ComposeUiTest.said(text: String, substring: Boolean = false) {
        waitUntil(text, 20_000) { messages.any { if (substring) text in it else it == text } }
        // Dismissing on the UI thread keeps the snackbar from covering buttons near the bottom.
        runOnIdle { snackbar.currentSnackbarData?.dismiss() }
    }

    private fun ComposeUiTest.tap(text: String, last: Boolean = false) {
        see(text)
        // last picks the final match. That is needed when a dialog's button shares the text of the
        // control that opened it.
        val node = onAllNodesWithText(text).let { if (last) it[it.fetchSemanticsNodes().lastIndex] else it[0] }
        // Rows low on a long page are scrolled to first; what lies in no scrolling column is clicked as it is.
        runCatching { node.performScrollTo() }
        node.performClick()
    }

    /** The row's own [button] beside [name]. */
    private fun ComposeUiTest.more(name: String, button: String = "更多") {
        see(name)
        // Picks the first node with the button text whose parent also carries the row's name.
        onAllNodes(hasText(button) and hasParent(hasText(name)))[0].performScrollTo().performClick()
    }

    @Test
    fun aSubscriptionIsAddedFromItsUrlOpenedRefreshedAndDeleted() = runComposeUiTest {
        // The handler reads names on every request, so appending a name changes the next refresh.
        var names = listOf("东京 A", "大阪 B")
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/sub") { ex ->
            val b = ("proxies:\n" + names.withIndex().joinToString("") { (i, n) ->
                "  - {name: $n, type: trojan, server: s$i.example.test, port: 443, password: p-$i, sni: s$i.example.test}\n"
            }).toByteArray()
            // The profile-title header supplies the subscription name shown on screen.
            ex.responseHeaders.add("profile-title", "LocalSub")
            ex.responseHeaders.add("subscription-userinfo", "upload=100; download=200; total=1000; expire=1893456000")
            ex.sendResponseHeaders(200, b.size.toLong())
            ex.responseBody.write(b)
            ex.close()
        }
        server.start()
        try {
            app()
            tap("添加节点或订阅")
            tap("添加订阅")
            see("订阅地址")
            // The address field comes first on the form.
            onAllNodes(hasSetTextAction())[0].performTextInput("http://${InetAddress.getLoopbackAddress().hostAddress}:${server.address.port}/sub")
            see("2 个节点", substring = true)
            see("LocalSub")
            tap("添加订阅", last = true)
            said("已添加「LocalSub」，2 个节点")
            val sub = repo.subs.value.single { it.name == "LocalSub" }

            more("LocalSub", "订阅的更多操作")
            tap("订阅详情")
            // Upload 100 plus download 200 from the header gives 300 bytes used.
            see("300 B", substring = true)
            see("东京 A")
            names = names + "札幌 C"
            tap("立即更新")
            said("已更新，3 个节点")
            see("札幌 C")

            tap("删除这个订阅")
            // The second "delete" match is the confirmation dialog's button.
            tap("删除", last = true)
            said("已删除订阅「LocalSub」")
            // The page goes back to the tab, once.
            see("添加节点或订阅")
            assertNull(repo.sub(sub.id))
            assertEquals(emptyList(), repo.subNodes(sub.id))
            assertTrue(onAllNodesWithText("LocalSub").fetchSemanticsNodes().isEmpty())
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun aChainOfANodeAndAServiceIsTestedAndSaved() = runComposeUiTest {
        // The own node on an IP address: the service's whitelist can take it.
        val node = repo.nodes.value.last { it.subId == null }
        val service = usableServices(graph.services.services.value).first()
        val serviceName = repo.serviceTitle(service.type, service.id)
        app()
        tap("新建多跳链路")
        tap("加一跳")
        // last picks the entry in the hop picker over any matching row behind it.
        tap(node.name, last = true)
        tap("加一跳")
        tap(serviceName, last = true)
        see("${node.name} → $serviceName")
        // The service lets in only the addresses on its whitelist: the test names the hop, the
        // banner's link adds the node's address (the demo marks it added), and the test passes.
        tap("先测一下")
        // The first test fails at hop 2 on the whitelist; the banner link marks the node as added,
        // so the second test passes.
        said("第 2 跳不通：被访问白名单拦下了")
        tap("去网站加")
        said("演示模式下直接当作已加白名单")
        tap("先测一下")
        said("测过了，总延迟", substring = true)
        tap("保存")
        said("已保存「${node.name} → $serviceName」")
        // The saved chain is appended last, holding the node then the service.
        val chain = repo.chains.value.last()
        assertEquals(listOf(HopRef.Node(node.id), HopRef.Service(service.id)), chain.hops)
        see(chain.name)
    }

    @Test
    fun aWhitelistNoteNamesItsSlotBehindAMissingHop() = runComposeUiTest {
        // A node on a host name: its address is unknown, so the note never waits on the whitelist store.
        val node = repo.nodes.value.first { repo.proxy(it)?.server == "jp01.lumen.example" }
        val listed = runBlocking { withTimeout(10_000) { graph.services.services.first { usableServices(it).isNotEmpty() } } }
        val service = usableServices(listed).first()
        // The first hop names a node that does not exist, so the service stays the third hop.
        val hops = listOf(HopRef.Node("gone"), HopRef.Node(node.id), HopRef.Service(service.id))
        // An empty id saves a new chain, and saveChain returns its id.
        val id = runBlocking { repo.saveChain(ChainRecord("", "gap", hops, autoName = false)) }
        try {
            app()
            // Navigates straight to the editor on the UI thread.
            runOnIdle { nav.navigate(ChainEditRoute(chainId = id)) }
            // The service is the chain's third hop, behind the deleted one.
            see("不然第 3 跳会被拒", substring = true)
        } finally {
            // Removed in finally, so later tests see the shared repository without this chain.
            runBlocking { repo.deleteChain(id) }
        }
    }

    @Test
    fun aNodeCheckAndAChainCheckShowTheirSteps() = runComposeUiTest {
        val node = repo.nodes.value.first { repo.proxy(it)?.server == "jp01.lumen.example" }
        val chain = repo.chains.value.first()
        app()
        more(node.name)
        tap("检测连接")
        // 46 ms is the demo engine's fixed latency for this host.
        see("jp01.lumen.example:443（46 ms）")
        see("握手通过")
        see("用它连接")
        // Back to the tab, so the chain's row is reachable.
        nav.back()

        more(chain.name)
        tap("检测连接")
        see("每一跳结果")
        // Each hop row is numbered from 1 and labelled with the repository's name for that hop.
        for ((i, ref) in chain.hops.withIndex()) see("第 ${i + 1} 跳 · ${repo.hopName(ref)}")
        see("再测一次")
    }

    @Test
    fun routingGoesGlobalAndBackWithTheConnection() = runComposeUiTest {
        val node = repo.nodes.value.first { repo.proxy(it)?.server == "jp01.lumen.example" }
        graph.connection.select(ConnectTarget.Imported(node.id))
        graph.connection.connect()
        // The connection must be up before the screen opens, so the routing change applies to it.
        runBlocking { withTimeout(20_000) { graph.connection.state.first { it is EngineState.Connected } } }
        // The me tab's row opens the page the config feature names.
        app { MeTab() }
        tap("分流方式")
        // The node's subscription brings rules, so that choice is open.
        see("订阅 ${repo.sub(node.subId)!!.name} · ${repo.sub(node.subId)!!.ruleCount} 条")
        tap("全局")
        said("分流方式已更改")
        // The change must reach the live connection's state, not just the screen.
        waitUntil(timeoutMillis = 10_000) { (graph.connection.state.value as? EngineState.Connected)?.routing == RoutingMode.Global }
        tap("智能分流")
        waitUntil(timeoutMillis = 10_000) { (graph.connection.state.value as? EngineState.Connected)?.routing == RoutingMode.Smart }
        // The choice is also kept in settings.
        assertEquals(RoutingMode.Smart, graph.settings.routing.value)
        graph.connection.disconnect()
    }
}
