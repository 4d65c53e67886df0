/*
 * Runs the real app graph in tests without a device. TestHost implements PlatformHost as a Linux
 * desktop with a temp directory, always-online network, granted permissions and no-op
 * notifications. It records each HTTP request as "METHOD path" and captures clipboard copies and
 * saved files. LiveGraph builds AppGraph over that host, an ApiStub server and a local sing-box
 * script, and signs in through the session. Its close tears things down in a fixed order. Screen
 * wraps content in the theme and composition locals that screens read.
 */
package com.calvovex.client

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.navigation.compose.rememberNavController
import com.calvovex.client.core.diag.BasicCollector
import com.calvovex.client.core.engine.LiveCore
import com.calvovex.client.core.nav.AppNav
import com.calvovex.client.core.nav.LocalAppNav
import com.calvovex.client.core.session.LoginStep
import com.calvovex.client.core.session.SessionState
import com.calvovex.client.core.ui.theme.Appearance
import com.calvovex.client.core.ui.theme.CalvoVexTheme
import com.calvovex.client.core.util.LocalHostKind
import com.calvovex.client.engine.CoreChecker
import com.calvovex.client.engine.config.PlatformOptions
import com.calvovex.client.engine.runner.SingBoxRunner
import com.calvovex.client.platform.AppBuild
import com.calvovex.client.platform.AppDirs
import com.calvovex.client.platform.AppLifecycle
import com.calvovex.client.platform.ClipboardAccess
import com.calvovex.client.platform.ConnectionStatus
import com.calvovex.client.platform.DeviceIdentity
import com.calvovex.client.platform.FileAccess
import com.calvovex.client.platform.FileRead
import com.calvovex.client.platform.HostKind
import com.calvovex.client.platform.HttpRequest
import com.calvovex.client.platform.HttpTransport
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
import java.io.File
import java.net.URI
import java.nio.file.Files
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

/** A Linux desktop host for screen tests: files in [dir], the API at [api]; it records each request's method and path. */
class TestHost(private val dir: File, api: String) : PlatformHost {
    /**
     * Each entry is added after execute returns, so a request that throws is never recorded.
     */
    val requests = CopyOnWriteArrayList<String>()
    private val transport = UrlConnectionTransport()
    override val kind = HostKind.Linux
    /**
     * Every API call goes to the local server started by LiveGraph.
     */
    override val build = AppBuild("1.0.0", 100, demo = false, apiBase = api)
    override val device = DeviceIdentity("screen-test-1", "Test PC", "Test", "PC", "6.1", "zh-CN", "UTC")
    override val dirs = AppDirs(File(dir, "data").path, File(dir, "local").path, File(dir, "cache").path)
    override val secrets = MemorySecretBox()
    /**
     * Always online: the online flow starts true and nothing is ever emitted on switches.
     */
    override val network = object : NetworkMonitor {
        override val online = MutableStateFlow(true)
        override val switches = MutableSharedFlow<Long>()
        override val networkId = "wired"
        override fun currentOnline() = true
    }
    override val http = object : HttpTransport {
        override suspend fun execute(request: HttpRequest) =
            transport.execute(request).also { requests += "${request.method} ${URI(request.url).path}" }
    }
    override val notifier = object : Notifier {
        override suspend fun requestPermission() = true
        override fun status(status: ConnectionStatus) {}
        override fun notify(title: String, body: String) {}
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
    override val links: LinkOpener get() = TODO("not used by these screens")

    /** What was copied and what was saved (by file name), as the user would find them. */
    val copied = CopyOnWriteArrayList<String>()
    val saved = ConcurrentHashMap<String, ByteArray>()
    override val clipboard = object : ClipboardAccess {
        override fun copy(text: String, sensitive: Boolean) { copied += text }
        // Reading the clipboard returns the last copied text, or null if nothing has been copied.
        override fun readText(): String? = copied.lastOrNull()
        override fun textStamp(): Long? = null
    }
    override val qr = object : QrCodes {
        override fun encode(text: String) = ZxingQr.encode(text)
        override val canScanWithCamera = false
        override suspend fun decodeImage(bytes: ByteArray): String? = null
        @Composable override fun CameraScanner(onResult: (String) -> Unit, onCancel: () -> Unit, modifier: Modifier) {}
    }
    override val files = object : FileAccess {
        @Composable override fun rememberTextFilePicker(onResult: (FileRead) -> Unit): () -> Unit = TODO("not used by these screens")
        @Composable override fun rememberImagePicker(maxCount: Int, maxSize: Int, onPicked: (List<PickedImage>) -> Unit): () -> Unit =
            TODO("not used by these screens")
        @Composable override fun rememberTextFileSaver(onDone: (Boolean) -> Unit) =
            { name: String, text: String, _: String -> saved[name] = text.encodeToByteArray(); onDone(true) }
        @Composable override fun rememberFileSaver(onDone: (SaveResult) -> Unit) =
            { name: String, _: String, data: ByteArray -> saved[name] = data; onDone(SaveResult.Saved) }
    }
}

/** The live graph as the desktop app builds it, over the API and sing-box stand-ins, signed out. */
class LiveGraph : AutoCloseable {
    /**
     * Declaration order matters: the server must start before host reads stub.base, and dir must
     * exist before host and the core use it.
     */
    private val stub = ApiStub()
    private val dir: File = Files.createTempDirectory("screens").toFile()
    val host = TestHost(dir, stub.base)
    val graph = AppGraph(
        host,
        LiveFlavor(null) {
            // Without the calvovex.repo property, the sing-box script is looked up in the parent
            // of the working directory.
            val singBox = File(System.getProperty("calvovex.repo") ?: "..", "stubs/sing-box").absoluteFile
            val platform = PlatformOptions()
            // The runner and the checker use the same script and platform options but separate
            // working folders, core and check.
            LiveCore(SingBoxRunner(singBox, File(dir, "core")), platform, CoreChecker(singBox, File(dir, "check"), platform))
        },
        BasicCollector(host),
    )

    /** Signs in with [email] and [password] (and the two-factor [code] when asked) and waits for the service list. */
    fun signIn(email: String, password: String, code: String? = null) = runBlocking {
        // Login waits until the session has left Loading.
        graph.session.state.first { it != SessionState.Loading }
        val step = graph.session.login(email, password)
        // The code goes to the two-factor step only when login asks for it, and code may be null.
        if (step is LoginStep.TwoFactor) graph.session.twoFactor(step.challenge, code, null)
        // Sign-in counts as done once the service list is non-null. After 10 seconds, withTimeout
        // throws instead.
        withTimeout(10_000) { graph.services.services.first { it != null } }
    }

    /**
     * Teardown order: disconnect, a fixed 300 ms pause, cancel the graph's scope, stop the server,
     * and delete the temp folder last.
     */
    override fun close() {
        graph.connection.disconnect()
        runBlocking { delay(300) }
        graph.scope.cancel()
        stub.close()
        dir.deleteRecursively()
    }
}

/** The theme, the graph, the host kind and the navigation, as the app shell provides them. */
@Composable
fun Screen(graph: AppGraph, content: @Composable () -> Unit) = CalvoVexTheme(Appearance.Light) {
    val controller = rememberNavController()
    val scope = rememberCoroutineScope()
    // Remembered per controller, so recompositions keep one AppNav, built over the graph's
    // snackbar and this composition's scope.
    val nav = remember(controller) { AppNav(controller, graph.snackbar, scope) }
    // Provides the graph, the host kind and the navigation that screens read through
    // LocalAppGraph, LocalHostKind and LocalAppNav.
    CompositionLocalProvider(LocalAppGraph provides graph, LocalHostKind provides graph.host.kind, LocalAppNav provides nav) {
        content()
    }
}
