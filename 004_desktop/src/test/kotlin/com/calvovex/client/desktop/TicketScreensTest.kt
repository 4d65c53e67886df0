/*
 * Drives the ticket and notice screens through Compose UI tests on a live AppGraph backed by the
 * stubs/api-server process. signedIn starts that server and publishes its address in the
 * calvovex.api property. It then builds the graph on a desktop host whose image picker always
 * returns one 2×2 PNG, and logs in. Screens puts the routes under test in a NavHost, with the
 * graph, host kind and AppNav supplied as composition locals. Tests wait for visible text before
 * each click or keystroke. tearDown undoes every global step in turn: the main dispatcher, the
 * graph scope, the server process, the system property and the temp directory.
 */
package com.calvovex.client.desktop

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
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
import com.calvovex.client.core.nav.LocalAppNav
import com.calvovex.client.core.nav.MainRoute
import com.calvovex.client.core.nav.NoticesRoute
import com.calvovex.client.core.nav.TicketNewRoute
import com.calvovex.client.core.nav.TicketRoute
import com.calvovex.client.core.session.LoginStep
import com.calvovex.client.core.ui.theme.Appearance
import com.calvovex.client.core.ui.theme.CalvoVexTheme
import com.calvovex.client.core.util.LocalHostKind
import com.calvovex.client.desktop.diag.DesktopCollector
import com.calvovex.client.desktop.os.DesktopOs
import com.calvovex.client.desktop.os.QuietDesktopOs
import com.calvovex.client.desktop.sys.DesktopPaths
import com.calvovex.client.engine.CoreChecker
import com.calvovex.client.feature.notices.NoticesRouteScreen
import com.calvovex.client.feature.tickets.TicketNewRouteScreen
import com.calvovex.client.feature.tickets.TicketThreadRouteScreen
import com.calvovex.client.feature.tickets.TicketsTab
import com.calvovex.client.platform.FileAccess
import com.calvovex.client.platform.PickedImage
import com.calvovex.client.platform.PlatformHost
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.file.Files
import javax.imageio.ImageIO
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout

/** The ticket and notice screens as a user drives them, on the live graph against the API stand-in. */
@OptIn(ExperimentalTestApi::class, ExperimentalCoroutinesApi::class)
class TicketScreensTest {
    /**
     * Each test instance gets its own temporary directory, which serves as the data directory
     * below and is deleted in tearDown.
     */
    private val dir = Files.createTempDirectory("tickets").toFile()
    /**
     * Delegates everything to QuietDesktopOs for the current OS except paths, which point the core
     * binary at a file inside dir and use dir as the data directory.
     */
    private val os = object : DesktopOs by QuietDesktopOs(DesktopOs.current) {
        override fun paths() = DesktopPaths(File(dir, "sing-box"), null, null, dir)
    }
    /**
     * Nullable so tearDown still runs cleanly when a test fails before signedIn has started the
     * server or built the graph.
     */
    private var api: Process? = null
    private var graph: AppGraph? = null

    // The test clicks on its own thread, and the nav back stack's lifecycles must change on Main's
    // thread: Main runs wherever it is called.
    @BeforeTest
    fun mainHere() = Dispatchers.setMain(Dispatchers.Unconfined)

    @AfterTest
    fun tearDown() {
        // Every step here tolerates a test that never signed in, because api and graph are then
        // null and the safe calls skip them.
        Dispatchers.resetMain()
        graph?.scope?.cancel()
        api?.run { destroy(); waitFor() }
        // Cleared so the next test's signedIn publishes its own server's address instead of
        // reusing a dead one.
        System.clearProperty("calvovex.api")
        dir.deleteRecursively()
    }

    /** Signed in as the account with one service and no tickets; the image picker hands back one PNG. */
    private fun signedIn(): AppGraph = runBlocking {
        // Port 0 lets the server choose a free port. The working directory comes from the
        // calvovex.repo system property, which must be set.
        val p = ProcessBuilder("python3", "stubs/api-server", "--port", "0", "--data", "stubs/api-server.json")
            .directory(File(System.getProperty("calvovex.repo"))).redirectError(ProcessBuilder.Redirect.DISCARD).start()
        api = p
        System.setProperty("calvovex.api", p.inputStream.bufferedReader().readLine().substringAfter("listening on ").trim())
        val desktop = DesktopHost(os)
        // A 2×2 RGB image encoded as PNG in memory, matching the width and height handed to
        // PickedImage below.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        // Only the file access is replaced. The picker ignores maxCount and maxSize and calls
        // onPicked at once with the single PNG, so no dialog ever opens.
        val host = object : PlatformHost by desktop {
            override val files = object : FileAccess by desktop.files {
                @Composable
                override fun rememberImagePicker(maxCount: Int, maxSize: Int, onPicked: (List<PickedImage>) -> Unit): () -> Unit =
                    { onPicked(listOf(PickedImage(png, "image/png", "shot.png", 2, 2))) }
            }
        }
        // The live flavor builds its core from the desktop core's runner and platform options,
        // with a checker working in a "check" folder under the core's work directory.
        val core = desktop.core
        val live = LiveFlavor(null) {
            LiveCore(core.runner, core.platformOptions, CoreChecker(core.paths.singBox, File(core.workDir, "check"), core.platformOptions))
        }
        // The graph is stored before login, so tearDown can cancel its scope even if the login
        // assertion below fails.
        val g = AppGraph(host, live, DesktopCollector(desktop, desktop.netProbe)).also { graph = it }
        assertEquals(LoginStep.Done, g.session.login("plain@example.test", "plain-pass-1"))
        // Waits up to 10 s for the service list to arrive non-empty, so screens that read services
        // have data when they first compose.
        withTimeout(10_000) { g.services.services.first { !it.isNullOrEmpty() } }
        g
    }

    /** The screens under test in a nav host of their own, as AppRoot wires them. */
    @Composable
    private fun Screens(g: AppGraph, start: Any) {
        val controller = rememberNavController()
        val scope = rememberCoroutineScope()
        // Built once per composition and shared through LocalAppNav, so the screens' navigation
        // goes through this controller.
        val nav = remember { AppNav(controller, g.snackbar, scope) }
        CalvoVexTheme(Appearance.Light) {
            CompositionLocalProvider(LocalAppGraph provides g, LocalHostKind provides g.host.kind, LocalAppNav provides nav) {
                NavHost(controller, start) {
                    composable<MainRoute> { TicketsTab() }
                    composable<TicketNewRoute> { TicketNewRouteScreen(it.toRoute()) }
                    composable<TicketRoute> { TicketThreadRouteScreen(it.toRoute<TicketRoute>().ticketId) }
                    composable<NoticesRoute> { NoticesRouteScreen() }
                }
            }
        }
    }

    /**
     * Polls the semantics tree for a node whose text equals the given text exactly, failing after
     * 15 s.
     */
    private fun ComposeUiTest.waitFor(text: String) =
        waitUntil(timeoutMillis = 15_000) { onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /** The [i]th editable field on screen, top down. */
    private fun ComposeUiTest.field(i: Int): SemanticsNodeInteraction = onAllNodes(hasSetTextAction())[i]

    @Test
    fun newTicketShowsInTheOpenListAndItsThreadTakesAReply() = runComposeUiTest {
        val g = signedIn()
        setContent { Screens(g, MainRoute) }
        // The empty-list text confirms the list has loaded and the account has no tickets yet.
        waitFor("没有处理中的工单")
        onNodeWithText("发个工单").performClick()

        // Nothing typed (an empty subject is filled in from the text): the form asks for a description.
        waitFor("提交")
        // Submitting with no input must be rejected; the wait below looks for the prompt asking
        // for a description.
        onNodeWithText("提交").performClick()
        waitFor("写一下遇到的问题")

        // On the new-ticket form, field 0 is the subject and field 1 is the description.
        field(0).performTextInput("晚上网页打不开")
        field(1).performTextInput("连上以后网页都打不开，换了浏览器也一样。")
        // The picker returns its image synchronously, so the form should show a count of one
        // picked image.
        onNodeWithText("加几张截图，说明问题").performClick()
        waitFor("继续添加（1 张）")
        onNodeWithText("提交").performClick()

        // The new ticket's thread: its subject, text and the uploaded image.
        waitFor("图片 1")
        onNodeWithText("晚上网页打不开").assertExists()
        onNodeWithText("连上以后网页都打不开，换了浏览器也一样。").assertExists()
        // single() fails the test unless exactly one ticket exists.
        val id = runBlocking { g.tickets.tickets.value.orEmpty().single().id }

        // On the thread screen the only editable field is the reply box.
        field(0).performTextInput("今天早上也一样。")
        onNodeWithText("发送").performClick()
        // Checks the server side: the ticket's messages must be exactly the description followed
        // by the reply, in that order.
        waitUntil(timeoutMillis = 15_000) {
            runBlocking { g.api.ticket(id).messages.map { it.content } } == listOf("连上以后网页都打不开，换了浏览器也一样。", "今天早上也一样。")
        }
        // Excluding editable nodes makes sure the match is the posted message, not text still
        // sitting in the reply box.
        waitUntil(timeoutMillis = 15_000) { onAllNodes(hasText("今天早上也一样。") and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }

        // Back lands on the list (the form left the stack), where the ticket is open.
        onNodeWithText("返回").performClick()
        // Text shown on the ticket list, which proves back skipped the submitted form.
        waitFor("通常 24 小时内回复")
        onNodeWithText("晚上网页打不开").assertExists()
    }

    @Test
    fun noticesPageListsTheAppConfigNotices() = runComposeUiTest {
        val g = signedIn()
        // Starts straight on the notices route, without going through the list.
        setContent { Screens(g, NoticesRoute) }
        // Both notices: one for every service, one for the account's service 42803.
        waitFor("新版客户端已发布")
        waitFor("上海入口例行维护")
    }
}
