/*
 * Compose UI tests that work the config tab and its import pages the way a user would, on one
 * shared demo graph whose host answers with the test clipboard and test file pickers below. The
 * companion builds that graph lazily on first use: it signs in, installs the config repository,
 * attaches the config feature and waits for the repository to load, and tearDown later cancels the
 * graph's scope and deletes the temp dir. Each test first calls app() to put the tab, the import
 * routes and a snackbar into one NavHost, then drives it with see, tap, type and said, which each
 * wait up to 20 seconds. Tests set clip or picker before the action that reads them, then check
 * the repository or the clipboard. The graph, clipboard and picker outlive each test, so nodes
 * imported by one test are still there for the next.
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
import androidx.compose.runtime.rememberUpdatedState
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
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import com.calvovex.client.AppGraph
import com.calvovex.client.LocalAppGraph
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
import com.calvovex.client.feature.config.ConfigFeatureImpl
import com.calvovex.client.feature.config.ConfigHolder
import com.calvovex.client.feature.config.ImportPreviewRoute
import com.calvovex.client.feature.config.ManualRoute
import com.calvovex.client.feature.config.PasteRoute
import com.calvovex.client.feature.config.QrScanRoute
import com.calvovex.client.feature.config.data.ConfigRepository
import com.calvovex.client.feature.export.LocalQrEncoder
import com.calvovex.client.importer.Importer
import com.calvovex.client.importer.link.ShareLinkEncoder
import com.calvovex.client.platform.ClipboardAccess
import com.calvovex.client.platform.FileAccess
import com.calvovex.client.platform.FileRead
import com.calvovex.client.platform.PickedImage
import com.calvovex.client.platform.PlatformHost
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll

/** The clipboard the user copies to and pastes from. */
private class TestClipboard : ClipboardAccess {
    /**
     * Public so a test can read what the app copied; the sensitive flag is ignored.
     */
    var text: String? = null
    /**
     * Starts at 0 and rises by one on each copy, so copying the same text twice still gives a new
     * stamp; setting text directly leaves it unchanged.
     */
    private var stamp = 0L
    override fun copy(text: String, sensitive: Boolean) { this.text = text; stamp++ }
    override fun readText() = text
    override fun textStamp() = stamp
}

/** The file and image the user picks in the system dialogs. */
private class TestFiles : FileAccess {
    /**
     * Starts as Failed with no images; the pickers hand back whatever these fields hold when the
     * returned lambda runs, not when it was remembered, so a test may change them between two
     * imports.
     */
    var file: FileRead = FileRead.Failed
    var images: List<PickedImage> = emptyList()

    @Composable
    override fun rememberTextFilePicker(onResult: (FileRead) -> Unit): () -> Unit {
        // rememberUpdatedState keeps the newest onResult across recompositions, so the lambda
        // built once still calls the current callback.
        val cb = rememberUpdatedState(onResult)
        return { cb.value(file) }
    }

    @Composable
    override fun rememberImagePicker(maxCount: Int, maxSize: Int, onPicked: (List<PickedImage>) -> Unit): () -> Unit {
        val cb = rememberUpdatedState(onPicked)
        // Returns the preset images as they are; maxCount and maxSize are not applied.
        return { cb.value(images) }
    }

    /**
     * The saver always reports false and writes nothing.
     */
    @Composable
    override fun rememberTextFileSaver(onDone: (Boolean) -> Unit): (String, String, String) -> Unit = { _, _, _ -> onDone(false) }
}

/**
 * Renders text as a QR code and returns it as PNG bytes, for a test to hand to the image picker.
 */
private fun qrPng(text: String): ByteArray {
    // A 300 by 300 bit matrix; the UTF-8 hint lets non-ASCII characters in the link's name survive
    // the round trip.
    val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300, mapOf(EncodeHintType.CHARACTER_SET to "UTF-8"))
    val img = BufferedImage(m.width, m.height, BufferedImage.TYPE_INT_RGB)
    // Each set module is painted black (0) and every other pixel white (0xFFFFFF).
    for (y in 0 until m.height) for (x in 0 until m.width) img.setRGB(x, y, if (m[x, y]) 0 else 0xFFFFFF)
    return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
}

/** The config tab as a user works it, on the demo graph signed in to the demo account. */
@OptIn(ExperimentalTestApi::class)
class ConfigTabUiTest {
    /**
     * Shared by every test in the class: one temp dir, one clipboard and one picker.
     */
    companion object {
        private val dir = Files.createTempDirectory("cfgui").toFile()
        private val clip = TestClipboard()
        private val picker = TestFiles()

        /** One graph for the class: the config repository is one per process (ConfigHolder). */
        private val graph: AppGraph by lazy {
            val os = object : DesktopOs by QuietDesktopOs(DesktopOs.current) {
                // Roots the desktop paths under the temp dir that tearDown deletes.
                override fun paths() = DesktopPaths(File(dir, "sing-box"), null, null, dir)
            }
            val desktop = DesktopHost(os)
            // Everything comes from the desktop host except clipboard and files, which the tests
            // control.
            val host = object : PlatformHost by desktop {
                override val clipboard: ClipboardAccess = clip
                override val files: FileAccess = picker
            }
            // The login must come back Done; if it does not, the lazy init throws and every test
            // that touches graph fails.
            AppGraph(host, demoFlavor, DesktopCollector(host, desktop.netProbe)).also { g ->
                runBlocking { assertEquals(LoginStep.Done, g.session.login("demo@example.test", "any")) }
                // What installConfigFeature does; ConfigHolder.install is internal to app, so reflection reaches it.
                val repo = ConfigHolder::class.java.getMethod("install\$app", AppGraph::class.java).invoke(ConfigHolder, g) as ConfigRepository
                g.configFeature = ConfigFeatureImpl(g, repo)
                // Blocks until the repository has loaded, so tests can read nodes and subs right
                // away.
                runBlocking { repo.awaitLoaded() }
            }
        }

        /** The navigation's lifecycles want the main dispatcher's thread: the test's own thread is it here. */
        @JvmStatic
        @BeforeAll
        fun mainHere() = Dispatchers.setMain(UnconfinedTestDispatcher())

        @JvmStatic
        @AfterAll
        fun tearDown() {
            // Main is reset before the graph's scope is cancelled and the dir deleted.
            Dispatchers.resetMain()
            graph.scope.cancel()
            dir.deleteRecursively()
        }
    }

    /**
     * Reads graph first so its lazy init, which installs the holder, has run before
     * ConfigHolder.repo is read.
     */
    private val repo get() = graph.let { ConfigHolder.repo }
    /**
     * Filled by the snackbar collector inside the composition and read by waitUntil on the test
     * thread, hence a copy-on-write list; each test instance starts with an empty one.
     */
    private val messages = CopyOnWriteArrayList<String>()

    /** An own node whose name no other node has. */
    private fun ownNode() = repo.nodes.value.let { all -> all.first { n -> n.subId == null && all.count { it.name == n.name } == 1 } }

    /** The window's lifecycle, resumed, as the desktop window gives it to the navigation. */
    private val window = object : LifecycleOwner {
        // createUnsafe leaves out the registry's main-thread checks; the state is set to RESUMED
        // at once so navigation entries can go on to resume.
        override val lifecycle = LifecycleRegistry.createUnsafe(this).apply { currentState = Lifecycle.State.RESUMED }
    }

    /**
     * Sets the whole UI under test; every test calls it once, after any clipboard or picker setup
     * it needs.
     */
    private fun ComposeUiTest.app() = setContent {
        val controller = rememberNavController()
        val scope = rememberCoroutineScope()
        val snackbar = remember { SnackbarHostState() }
        val nav = remember { AppNav(controller, snackbar, scope) }
        // snapshotFlow emits each change of the current message and non-null ones are appended, so
        // a snackbar that is gone before the next poll is still recorded; a repeat after a null
        // between shows is recorded again.
        LaunchedEffect(snackbar) { snapshotFlow { snackbar.currentSnackbarData?.visuals?.message }.collect { it?.let(messages::add) } }
        CompositionLocalProvider(
            LocalLifecycleOwner provides window, LocalAppGraph provides graph, LocalAppNav provides nav, LocalHostKind provides graph.host.kind,
            LocalQrEncoder provides graph.host.qr::encode,
        ) {
            CalvoVexTheme(Appearance.Light) {
                Box {
                    // MainRoute is the start page; ImportPreviewRoute and ManualRoute carry a
                    // token and a nodeId that toRoute reads back out of the entry.
                    NavHost(controller, MainRoute) {
                        composable<MainRoute> { ConfigTab() }
                        composable<ImportPreviewRoute> { ImportPreviewRouteScreen(it.toRoute<ImportPreviewRoute>().token) }
                        composable<PasteRoute> { PasteRouteScreen() }
                        composable<QrScanRoute> { HostQrScanRouteScreen() }
                        composable<ManualRoute> { ManualRouteScreen(it.toRoute<ManualRoute>().nodeId) }
                    }
                    // At the top, clear of the pages' bottom buttons.
                    SnackbarHost(snackbar, Modifier.align(Alignment.TopCenter))
                }
            }
        }
    }

    /**
     * Waits until at least one node shows the text; the text also serves as the wait's description
     * when it times out.
     */
    private fun ComposeUiTest.see(text: String) =
        waitUntil(text, 20_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** A snackbar message, however briefly it showed. */
    private fun ComposeUiTest.said(text: String) = waitUntil(text, 20_000) { text in messages }

    private fun ComposeUiTest.tap(text: String) {
        see(text)
        // Several nodes may share the text; the first one in the tree is clicked.
        onAllNodesWithText(text)[0].performClick()
    }

    /** Types into the field whose label sits on its top border. */
    private fun ComposeUiTest.type(label: String, text: String) {
        // The label's centre in root coordinates is matched against each editable field's bounds.
        val l = onAllNodesWithText(label)[0].fetchSemanticsNode().boundsInRoot
        val fields = onAllNodes(hasSetTextAction())
        // A field matches when the label's centre x lies between its left and right edges and its
        // centre y lies within 20 px of the field's top edge: a label centred at (120, 200)
        // matches a field spanning 16..400 whose top is at 190.
        val i = fields.fetchSemanticsNodes().indexOfFirst { f ->
            f.boundsInRoot.let { l.center.x in it.left..it.right && l.center.y in it.top - 20f..it.top + 20f }
        }
        // When no field matches, i is -1 and the indexing throws.
        fields[i].performTextInput(text)
    }

    /** The node is kept as the user's own (the list may fold it under "more"). */
    private fun ComposeUiTest.imported(name: String) =
        waitUntil(name, 20_000) { repo.nodes.value.any { it.name == name && it.subId == null } }

    /** Opens the import sheet from the app bar and picks one of its rows. */
    private fun ComposeUiTest.importBy(row: String) {
        // Each tap waits for its text, so the sheet's row is only tapped once the sheet has shown.
        tap("添加节点或订阅")
        tap(row)
    }

    @Test
    fun theTabListsServicesOwnNodesAndSubscriptionsAndSelectsANode() = runComposeUiTest {
        app()
        // Each service that usableServices keeps must show under the title repo.serviceTitle gives
        // it, and each subscription under its name.
        for (s in usableServices(graph.services.services.value)) see(repo.serviceTitle(s.type, s.id))
        for (s in repo.subs.value) see(s.name)
        val own = ownNode()
        // ownNode picked a name no other node has, so the tap hits that node's row and the
        // snackbar names it.
        tap(own.name)
        said("已选「${own.name}」")
    }

    @Test
    fun pastedLinksShowTheDuplicateAndAreImported() = runComposeUiTest {
        val own = ownNode()
        // Two links, one per line: the share link of an existing own node, then a new trojan link,
        // so the preview counts 2, flags one as already present and the import reports one added
        // and one updated.
        clip.copy(ShareLinkEncoder.encode(repo.proxy(own)!!) + "\ntrojan://pw-2@hk9.example.test:443?sni=hk9.example.test#粘贴的节点\n", false)
        app()
        importBy("粘贴链接")
        see("来自剪贴板：2 条")
        see("「${own.name}」已经有了，导入会用新的配置覆盖掉它")
        tap("导入 2 个节点")
        said("新加了 1 个节点，更新了 1 个")
        imported("粘贴的节点")
    }

    /**
     * Imports by picked QR image, then by file twice: first a file too large, which gives only a
     * snackbar, then a file with one link.
     */
    @Test
    fun aQrPictureAndAFileAreImported() = runComposeUiTest {
        // The 300 by 300 size given here matches what qrPng draws.
        picker.images = listOf(PickedImage(qrPng("vless://0f4c8a2e-6b1d-4e3a-9c7f-2a5b8d1e3f61@sg9.example.test:443?security=tls&sni=sg9.example.test#二维码节点"), "image/png", "qr.png", 300, 300))
        app()
        importBy("扫二维码")
        tap("选一张图片")
        see("来自二维码：1 条")
        tap("导入 1 个节点")
        said("导入了 1 个节点")
        imported("二维码节点")

        // Picker fields are read when the picker fires, so changing them between imports takes
        // effect on the next one.
        picker.file = FileRead.TooLarge
        importBy("从文件导入")
        said("文件太大了，不像是节点或订阅配置文件")
        picker.file = FileRead.Ok("ss://YWVzLTI1Ni1nY206cHctMw@fr9.example.test:8388#文件节点\n", "nodes.txt")
        importBy("从文件导入")
        see("文件「nodes.txt」：1 条")
        tap("导入 1 个节点")
        imported("文件节点")
    }

    /**
     * Saving without an address is refused with a prompt; once address and port are filled, the
     * test button reports its latency, saving adds the node, and the stored proxy keeps the typed
     * server.
     */
    @Test
    fun aManualNodeNeedsItsServerThenIsTestedAndSaved() = runComposeUiTest {
        app()
        importBy("手动填写")
        tap("不加密")
        type("名称", "手填节点")
        type("UUID", "0f4c8a2e-6b1d-4e3a-9c7f-2a5b8d1e3f62")
        tap("保存")
        see("请填地址")
        type("地址", "jp01.lumen.example")
        type("端口", "443")
        tap("先测一下")
        // The exact latency text is expected, as the demo graph reports it.
        said("连通，46 ms")
        tap("保存")
        said("已添加「手填节点」")
        assertEquals("jp01.lumen.example", repo.proxy(repo.nodes.value.single { it.name == "手填节点" })?.server)
    }

    @Test
    fun aSharedNodeGivesBackItsLink() = runComposeUiTest {
        val own = ownNode()
        app()
        see(own.name)
        // The hasParent filter picks the "more" button in this node's own row, not one in another
        // row.
        onNode(hasText("更多") and hasParent(hasText(own.name))).performClick()
        tap("分享")
        tap("复制链接")
        said("已复制")
        // The copied link is parsed back; it must give one node with the same name and identityKey
        // as the stored proxy.
        val back = Importer.parse(clip.text!!).nodes.single().node
        assertEquals(own.name, back.name)
        assertEquals(repo.proxy(own)?.identityKey, back.identityKey)
    }
}
