/*
 * Drives the Me tab and the pages it opens through their visible texts inside runComposeUiTest, on
 * an AppGraph over a DesktopHost rooted in a temp dir. Pages hosts these routes under the
 * composition locals the screens read, and shows the sign-in screen whenever the session is signed
 * out. The live test passes two-factor sign-in against a Python API server and checks each UI
 * action against the server's state. The demo test draws the update prompt and page over Pages and
 * follows an update through to the demo installer.
 */
package com.calvovex.client.desktop

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.runComposeUiTest
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import com.calvovex.client.AppGraph
import com.calvovex.client.LiveFlavor
import com.calvovex.client.LocalAppGraph
import com.calvovex.client.core.engine.LiveCore
import com.calvovex.client.core.nav.AppNav
import com.calvovex.client.core.nav.DemoRoute
import com.calvovex.client.core.nav.DevicesRoute
import com.calvovex.client.core.nav.DocRoute
import com.calvovex.client.core.nav.LicenseRoute
import com.calvovex.client.core.nav.LicensesRoute
import com.calvovex.client.core.nav.LocalAppNav
import com.calvovex.client.core.nav.MainRoute
import com.calvovex.client.core.session.LoginStep
import com.calvovex.client.core.session.SessionState
import com.calvovex.client.core.ui.theme.Appearance
import com.calvovex.client.core.ui.theme.CalvoVexTheme
import com.calvovex.client.core.util.LocalHostKind
import com.calvovex.client.demo.demoFlavor
import com.calvovex.client.desktop.diag.DesktopCollector
import com.calvovex.client.desktop.os.DesktopOs
import com.calvovex.client.desktop.os.QuietDesktopOs
import com.calvovex.client.desktop.sys.DesktopPaths
import com.calvovex.client.engine.CoreChecker
import com.calvovex.client.feature.auth.LoginRouteScreen
import com.calvovex.client.feature.demo.DemoRouteScreen
import com.calvovex.client.feature.me.DevicesRouteScreen
import com.calvovex.client.feature.me.DocRouteScreen
import com.calvovex.client.feature.me.LicenseTextRouteScreen
import com.calvovex.client.feature.me.LicensesRouteScreen
import com.calvovex.client.feature.me.MeTab
import com.calvovex.client.feature.update.UpdateGateInfo
import com.calvovex.client.feature.update.UpdatePrompt
import com.calvovex.client.feature.update.UpdateRoute
import java.io.File
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking

/** The Me tab and the pages it opens, used through their texts, on the graph as the desktop builds it. */
@OptIn(ExperimentalTestApi::class)
class MeScreensTest {
    private val dir = Files.createTempDirectory("me").toFile()
    /**
     * As in AppGraphTest, only paths differ from QuietDesktopOs, keeping every file in the temp
     * dir.
     */
    private val os = object : DesktopOs by QuietDesktopOs(DesktopOs.current) {
        override fun paths() = DesktopPaths(File(dir, "sing-box"), null, null, dir)
    }
    private var graph: AppGraph? = null

    @AfterTest
    fun tearDown() {
        graph?.scope?.cancel()
        System.clearProperty("calvovex.api")
        dir.deleteRecursively()
    }

    /** The pages the Me tab opens, as AppRoot registers them, and sign-in once signed out; [over] draws above them. */
    @Composable
    private fun Pages(g: AppGraph, over: @Composable () -> Unit = {}) {
        val controller = rememberNavController()
        val scope = rememberCoroutineScope()
        // Remembered per controller, so recomposition keeps one navigator bound to one
        // NavController.
        val nav = remember(controller) { AppNav(controller, g.snackbar, scope) }
        // Collected as Compose state, so signing out recomposes the box into the sign-in screen.
        val session by g.session.state.collectAsState()
        // The screens look up the graph, navigator and host kind through these locals, so the
        // locals must wrap everything below.
        CompositionLocalProvider(LocalAppGraph provides g, LocalAppNav provides nav, LocalHostKind provides g.host.kind) {
            CalvoVexTheme(Appearance.Light) {
                Box(Modifier.fillMaxSize()) {
                    // The sign-in screen gets no-op callbacks, because the tests only wait for its
                    // text. Signed in, the start route shows MeTab.
                    if (session == SessionState.SignedOut) LoginRouteScreen({ _, _ -> }, {}) else NavHost(controller, startDestination = MainRoute) {
                        composable<MainRoute> { MeTab() }
                        composable<DevicesRoute> { DevicesRouteScreen() }
                        // Routes carrying an argument are decoded with toRoute to get the doc or
                        // the license id.
                        composable<DocRoute> { DocRouteScreen(it.toRoute<DocRoute>().doc, nav::back) }
                        composable<LicensesRoute> { LicensesRouteScreen() }
                        composable<LicenseRoute> { LicenseTextRouteScreen(it.toRoute<LicenseRoute>().id) }
                        composable<DemoRoute> { DemoRouteScreen() }
                    }
                    over()
                }
            }
        }
    }

    /**
     * Waits up to 15 s for at least one node with the text. With substring set, a match on part of
     * a longer text counts.
     */
    private fun ComposeUiTest.waitFor(text: String, substring: Boolean = false) =
        waitUntil(timeoutMillis = 15_000) { onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    /** Clicks, on the UI thread as a user's click would run; [scroll] brings a page item into view first. */
    private fun ComposeUiTest.tap(text: String, scroll: Boolean = true) {
        // performScrollTo fails on a node that has no scrollable parent, so top-bar buttons such
        // as back are tapped with scroll off. waitForIdle lets the click's effects settle before
        // the next step.
        runOnUiThread { onNodeWithText(text).apply { if (scroll) performScrollTo() }.performClick() }
        waitForIdle()
    }

    /** The confirm button of the dialog on screen. */
    private fun ComposeUiTest.confirm(text: String) {
        // The dialog's button often shares its label with the item that opened it, so the match is
        // limited to nodes inside a dialog.
        runOnUiThread { onNode(hasText(text) and hasAnyAncestor(isDialog())).performClick() }
        waitForIdle()
    }

    @Test
    fun notificationsDevicesHelpLicencesAndSignOutAgainstTheApiStandIn() {
        val root = File(System.getProperty("calvovex.repo"))
        val api = ProcessBuilder("python3", "stubs/api-server", "--port", "0", "--data", "stubs/api-server.json")
            .directory(root).redirectError(ProcessBuilder.Redirect.DISCARD).start()
        try {
            // As in AppGraphTest, the server's printed address becomes calvovex.api before the
            // host is built.
            System.setProperty("calvovex.api", api.inputStream.bufferedReader().readLine().substringAfter("listening on ").trim())
            val host = DesktopHost(os)
            val core = host.core
            // BundledLicenses is handed in here, and the licences page below reads its list and
            // texts from it.
            val live = LiveFlavor(BundledLicenses) {
                LiveCore(core.runner, core.platformOptions, CoreChecker(core.paths.singBox, File(core.workDir, "check"), core.platformOptions))
            }
            val g = AppGraph(host, live, DesktopCollector(host, host.netProbe)).also { graph = it }
            // This account asks for a second step; the stand-in's data file holds its codes.
            val step = assertIs<LoginStep.TwoFactor>(runBlocking { g.session.login("demo@example.test", "demo-pass-1") })
            // login and twoFactor are suspend calls made outside composition, hence runBlocking.
            // Passing the challenge back completes the sign-in.
            assertEquals(LoginStep.Done, runBlocking { g.session.twoFactor(step.challenge, "246810", null) })
            runComposeUiTest {
                setContent { Pages(g) }
                // A switch works once the settings came; turning one off is saved on the server.
                waitUntil(timeoutMillis = 15_000) { onAllNodes(hasText("到期前提醒") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
                tap("到期前提醒")
                // The server is polled until expiryReminder reads false, proving the tap went
                // through the API and not just the UI.
                waitUntil(timeoutMillis = 15_000) { !runBlocking { g.api.notificationSettings() }.expiryReminder }

                // The other device is kicked: gone from the page and from the server.
                tap("登录的设备")
                waitFor("本机")
                // The first tap opens the confirmation dialog, and confirm then clicks the
                // dialog's button with the same label.
                tap("踢下线")
                confirm("踢下线")
                // The other device's name leaving the page shows the kick took effect on screen.
                waitUntil(timeoutMillis = 15_000) { onAllNodes(hasText("我的手机")).fetchSemanticsNodes().isEmpty() }
                // Mapping to isCurrent checks that exactly one device is left and that it is this
                // one.
                assertEquals(listOf(true), runBlocking { g.api.devices() }.map { it.isCurrent })
                tap("返回", scroll = false)

                // Help shows the desktop's help text.
                tap("使用帮助")
                waitFor("怎么连接")
                // A substring match is used because the phrase sits inside a longer text.
                waitFor("管理员密码", substring = true)
                tap("返回", scroll = false)

                // The licences the desktop hands in: the list, then one text.
                tap("开源许可")
                // The list comes from BundledLicenses. After opening one text, two backs leave the
                // text and then the list.
                waitFor("Kotlin Standard Library")
                tap("Kotlin Standard Library")
                waitFor("TERMS AND CONDITIONS", substring = true)
                tap("返回", scroll = false)
                tap("返回", scroll = false)

                // Signing out lands on sign-in.
                tap("退出登录")
                confirm("退出登录")
                waitFor("用通行密钥登录")
                // The session state itself must be SignedOut, not only the screen.
                assertEquals(SessionState.SignedOut, g.session.state.value)
            }
        } finally {
            api.destroy()
            api.waitFor()
        }
    }

    @Test
    fun demoUpdateShowsThePromptThenDownloadsAndHandsOverToTheInstaller() {
        // The demo flavour needs no server, and sign-in accepts any password.
        val host = DesktopHost(os)
        val g = AppGraph(host, demoFlavor, DesktopCollector(host, host.netProbe)).also { graph = it }
        assertEquals(LoginStep.Done, runBlocking { g.session.login("demo@example.test", "any") })
        runComposeUiTest {
            setContent {
                Pages(g) {
                    // AppRoot's update layer: the prompt, and the update page it opens.
                    val prompt by g.updates.prompt.collectAsState()
                    var page by remember { mutableStateOf<UpdateGateInfo?>(null) }
                    prompt?.let { u ->
                        UpdatePrompt(u, onUpdate = { g.updates.promptHandled(); page = g.updateInfo(u, forced = false) }, onLater = g.updates::promptHandled)
                    }
                    page?.let { UpdateRoute(g, it, forced = false) { page = null } }
                }
            }
            // The demo control offers a new version; the prompt shows it.
            tap("演示控制")
            tap("模拟有新版本")
            waitFor("有新版本 1.0.1")
            // confirm targets the update button inside the prompt dialog.
            confirm("更新")
            // The download runs (it can be cancelled), then the demo's installer takes the file.
            tap("下载新版")
            // The cancel label shows the download is running before the installer step takes over.
            waitFor("取消下载")
            waitFor("演示版只模拟了更新流程，不会真的安装")
        }
    }
}
