package com.calvovex.client.feature

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.runComposeUiTest
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import com.calvovex.client.ApiStub
import com.calvovex.client.AppGraph
import com.calvovex.client.LiveFlavor
import com.calvovex.client.LocalAppGraph
import com.calvovex.client.MemorySecretBox
import com.calvovex.client.core.diag.BasicCollector
import com.calvovex.client.core.engine.LiveCore
import com.calvovex.client.core.nav.AppNav
import com.calvovex.client.core.nav.CheckRoute
import com.calvovex.client.core.nav.ExportRoute
import com.calvovex.client.core.nav.LocalAppNav
import com.calvovex.client.core.nav.ReportRoute
import com.calvovex.client.core.session.LoginStep
import com.calvovex.client.core.ui.theme.Appearance
import com.calvovex.client.core.ui.theme.CalvoVexTheme
import com.calvovex.client.core.util.LocalHostKind
import com.calvovex.client.core.util.Texts
import com.calvovex.client.engine.CoreChecker
import com.calvovex.client.engine.config.PlatformOptions
import com.calvovex.client.engine.runner.SingBoxRunner
import com.calvovex.client.feature.check.CheckRouteScreen
import com.calvovex.client.feature.export.ExportRouteScreen
import com.calvovex.client.feature.export.LocalQrEncoder
import com.calvovex.client.feature.report.ReportRouteScreen
import com.calvovex.client.platform.AppBuild
import com.calvovex.client.platform.AppDirs
import com.calvovex.client.platform.AppLifecycle
import com.calvovex.client.platform.ClipboardAccess
import com.calvovex.client.platform.ConnectionStatus
import com.calvovex.client.platform.DeviceIdentity
import com.calvovex.client.platform.FileAccess
import com.calvovex.client.platform.FileRead
import com.calvovex.client.platform.HostKind
import com.calvovex.client.platform.LinkOpener
import com.calvovex.client.platform.NetworkMonitor
import com.calvovex.client.platform.Notifier
import com.calvovex.client.platform.PickedImage
import com.calvovex.client.platform.PlatformHost
import com.calvovex.client.platform.QrCodes
import com.calvovex.client.platform.SaveResult
import com.calvovex.client.platform.TunnelPermission
import com.calvovex.client.platform.UrlConnectionTransport
import com.calvovex.client.platform.ZxingQr
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.check_group_matrix
import com.calvovex.client.resources.check_ok_title
import com.calvovex.client.resources.check_report
import com.calvovex.client.resources.check_title
import com.calvovex.client.resources.export_copy
import com.calvovex.client.resources.export_save_qr
import com.calvovex.client.resources.export_download
import com.calvovex.client.resources.report_state_uploaded
import com.calvovex.client.resources.report_title
import com.calvovex.client.shared.LocalPlatformHost
import java.io.File
import java.nio.file.Files
import javax.imageio.ImageIO
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain

private val repo = File(System.getProperty("calvovex.repo") ?: "..").absoluteFile

/** The host's outside world for the test: files in a temp dir, clipboard and saved files kept to read back. */
private class TestHost(api: String, dir: File) : PlatformHost {
    val copied = mutableListOf<String>()
    val saved = mutableMapOf<String, ByteArray>()
    override val kind = HostKind.Linux
    override val build = AppBuild("1.0.0", 100, demo = false, apiBase = api)
    override val device = DeviceIdentity("test-install-1", "Test PC", "Test", "PC", "6.1", "zh-CN", "UTC")
    override val dirs = AppDirs(dir.path, dir.path, dir.path)
    override val secrets = MemorySecretBox()
    override val network = object : NetworkMonitor {
        override val online = MutableStateFlow(true)
        override val switches = MutableSharedFlow<Long>()
        override val networkId = "wired"
        override fun currentOnline() = true
    }
    override val http = UrlConnectionTransport()
    override val links = object : LinkOpener { override fun open(url: String) = false }
    override val clipboard = object : ClipboardAccess {
        override fun copy(text: String, sensitive: Boolean) { copied += text }
        override fun readText() = copied.lastOrNull()
        override fun textStamp(): Long? = null
    }
    override val notifier = object : Notifier {
        override suspend fun requestPermission() = true
        override fun status(status: ConnectionStatus) {}
        override fun notify(title: String, body: String) {}
    }
    override val qr = object : QrCodes {
        override fun encode(text: String) = ZxingQr.encode(text)
        override val canScanWithCamera = false
        override suspend fun decodeImage(bytes: ByteArray): String? = null
        @Composable override fun CameraScanner(onResult: (String) -> Unit, onCancel: () -> Unit, modifier: Modifier) {}
    }
    override val files = object : FileAccess {
        @Composable override fun rememberTextFilePicker(onResult: (FileRead) -> Unit) = {}
        @Composable override fun rememberImagePicker(maxCount: Int, maxSize: Int, onPicked: (List<PickedImage>) -> Unit) = {}
        @Composable override fun rememberTextFileSaver(onDone: (Boolean) -> Unit) =
            { name: String, text: String, _: String -> saved[name] = text.encodeToByteArray(); onDone(true) }
        @Composable override fun rememberFileSaver(onDone: (SaveResult) -> Unit) =
            { name: String, _: String, data: ByteArray -> saved[name] = data; onDone(SaveResult.Saved) }
    }
    override val tunnel = object : TunnelPermission {
        override suspend fun isGranted() = true
        override suspend fun request() = true
    }
    override val lifecycle = object : AppLifecycle {
        override val foreground = MutableStateFlow(true)
        override fun isPowerSaving() = false
        override val keepsRunningWhenClosed = true
    }
    override val autostart = null
}

/** The live graph over the API and sing-box stand-ins, signed in as the stand-in's demo user. */
private class LiveApp(stub: ApiStub) : AutoCloseable {
    private val dir: File = Files.createTempDirectory("screens").toFile()
    val host = TestHost(stub.base, dir)
    private val singBox = File(repo, "stubs/sing-box")
    val graph = AppGraph(
        host,
        LiveFlavor(null) {
            LiveCore(SingBoxRunner(singBox, File(dir, "core")), PlatformOptions(),
                CoreChecker(singBox, File(dir, "check"), PlatformOptions()))
        },
        BasicCollector(host),
    )

    init {
        runBlocking {
            val step = graph.session.login("demo@example.test", "demo-pass-1") as LoginStep.TwoFactor
            graph.session.twoFactor(step.challenge, "246810", null)
            graph.services.refresh()
        }
    }

    /** The app's providers and a NavHost holding the three screens, opened at [start]. */
    @Composable
    fun Screens(start: Any) {
        val nav = AppNav(rememberNavController(), graph.snackbar, rememberCoroutineScope())
        val encode = remember { { text: String -> host.qr.encode(text) } }
        CompositionLocalProvider(
            LocalAppGraph provides graph, LocalAppNav provides nav, LocalPlatformHost provides host,
            LocalHostKind provides host.kind, LocalQrEncoder provides encode,
        ) {
            CalvoVexTheme(Appearance.Light) {
                NavHost(nav.controller, startDestination = start) {
                    composable<CheckRoute> { CheckRouteScreen(it.toRoute<CheckRoute>().serviceId) }
                    composable<ReportRoute> { ReportRouteScreen(it.toRoute<ReportRoute>().reportId) }
                    composable<ExportRoute> { ExportRouteScreen(it.toRoute<ExportRoute>().serviceId) }
                }
            }
        }
    }

    override fun close() {
        graph.scope.cancel()
        dir.deleteRecursively()
    }
}

@OptIn(ExperimentalTestApi::class)
private fun ComposeUiTest.waitForText(text: String) =
    waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

@OptIn(ExperimentalTestApi::class)
class CheckReportExportTest {
    // Navigation wants the main thread; here the test thread runs the UI, so Main runs wherever it is called.
    @BeforeTest fun mainHere() = Dispatchers.setMain(Dispatchers.Unconfined)

    @AfterTest fun mainBack() = Dispatchers.resetMain()

    private fun s(r: org.jetbrains.compose.resources.StringResource) = Texts.getString(r)

    @Test
    fun checkShowsMatrixAndVerdictThenReportUploadsWithItsNumber() = ApiStub().use { stub ->
        LiveApp(stub).use { app ->
            runComposeUiTest {
                setContent { app.Screens(CheckRoute("42816")) }
                onNodeWithText(s(Res.string.check_title)).assertExists()
                // The verdict replaces the running banner once the check is done; the matrix lists the entry.
                waitForText(s(Res.string.check_ok_title))
                onNodeWithText(s(Res.string.check_group_matrix)).assertExists()
                onNodeWithText("1. 127.0.0.1").assertExists()
                onNodeWithText(s(Res.string.check_report)).performScrollTo().performClick()
                waitForText(s(Res.string.report_title))
                // Uploaded to the stand-in: the page shows the number it gave.
                waitForText(s(Res.string.report_state_uploaded))
                val no = app.graph.reports.reports.value.single().reportNo!!
                onNodeWithText(no).assertExists()
                assertEquals(42816L, runBlocking { app.graph.reports.full(no) }.serviceId)
            }
        }
    }

    @Test
    fun exportGivesTheQrPictureTheLinkAndTheFile() = ApiStub().use { stub ->
        LiveApp(stub).use { app ->
            val export = runBlocking { app.graph.api.export(42816) }
            runComposeUiTest {
                setContent { app.Screens(ExportRoute("42816")) }
                waitForText(s(Res.string.export_save_qr))
                onNodeWithText(s(Res.string.export_save_qr)).performClick()
                onNodeWithText(s(Res.string.export_copy)).performScrollTo().performClick()
                onAllNodes(hasText(s(Res.string.export_download)))[0].performScrollTo().performClick()
                waitForIdle()
            }
            // The saved picture scans back to the service's link.
            val png = ImageIO.read(app.host.saved.getValue("${export.remark}.png").inputStream())
            val argb = png.getRGB(0, 0, png.width, png.height, null, 0, png.width)
            assertEquals(export.qrText, ZxingQr.decodeArgb(argb, png.width, png.height))
            assertEquals(listOf(export.uri), app.host.copied)
            val file = export.files.first()
            assertEquals(file.content, app.host.saved.getValue(file.filename).decodeToString())
            assertTrue(file.content.isNotEmpty())
        }
    }
}
