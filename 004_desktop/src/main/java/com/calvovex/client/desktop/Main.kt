package com.calvovex.client.desktop

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.res.loadImageBitmap
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState

import com.calvovex.client.AppGraph
import com.calvovex.client.desktop.diag.DesktopCollector
import com.calvovex.client.desktop.sys.DesktopPaths
import com.calvovex.client.desktop.update.DesktopInstaller
import com.calvovex.client.desktop.update.PackageKind
import com.calvovex.client.diagnostics.collect.CrashCapture
import com.calvovex.client.diagnostics.collect.install
import com.calvovex.client.feature.config.installConfigFeature
import com.calvovex.client.shared.CalvoVexApp

import java.awt.Desktop
import java.awt.GraphicsEnvironment
import java.awt.desktop.AppForegroundEvent
import java.awt.desktop.AppForegroundListener
import java.awt.desktop.AppReopenedListener
import java.io.File

import kotlin.system.exitProcess

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow

fun main(args: Array<String>) {
    // Crashes from here on are spooled under the data dir and sent on the next run.
    CrashCapture.install(File(DesktopPaths.dataDir(), "crashes").path)
    // With no replay, a tryEmit made before the window's collector starts is dropped. With a
    // collector, at most 4 requests wait, and further ones are rejected.
    val showRequests = MutableSharedFlow<Unit>(extraBufferCapacity = 4)
    val openLink = OpenLink.fromArgs(args.toList())
    // A launch that carries `--open-link` ignores its other arguments, so it cannot trigger
    // autostart or a debug connection.
    val appLaunchArgs = if (args.contains("--open-link")) emptyList() else args.toList()
    // Keeps only the newest 8 forwarded links in a burst. trySend from the lock callback never
    // suspends or fails for lack of room.
    val openRequests = Channel<OpenLink.Request>(capacity = 8, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val forwardedMessage = openLink?.let(OpenLink::message) ?: SHOW_ARG

    // Only one instance per data directory. A second launch hands over and leaves.
    val isPrimary =
        SingleInstance.acquire(DesktopPaths.dataDir(), forwardedMessage) { message ->
            val link = OpenLink.fromMessage(message)
            // A message that OpenLink.fromMessage can't parse, such as SHOW_ARG, only shows the
            // window.
            if (link != null) openRequests.trySend(link) else showRequests.tryEmit(Unit)
        }
    // Returning here, before the host, scope or listeners exist, means a second launch starts
    // nothing.
    if (!isPrimary) return // another instance already holds the lock and got the message

    val host = DesktopHost()
    // Launched with `--autostart`: start in the background with the window hidden.
    val launchedAutostart = appLaunchArgs.contains("--autostart")
    // Matches the window's initial hidden state, so an autostarted app counts as background.
    host.lifecycle.foregroundState.value = !launchedAutostart

    // SupervisorJob keeps one failing child from cancelling the other long-running jobs.
    val lifetime = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    // Optional debug connection taken from the launch arguments.
    val debugConnect = DebugConnect.fromArgs(appLaunchArgs, host)
    // Runs alongside UI startup, so the debug connection may not be up when the window first
    // shows.
    lifetime.launch(Dispatchers.IO) {
        // Clean up what a previous run left behind, then connect the debug hook if any.
        val recovery = host.core.cleanupLeftovers()
        recovery?.let { System.err.println("CalvoVex: $it") }
        debugConnect?.connect()
    }

    // Reopening the app (e.g. from the Dock) shows the window.
    runCatching {
        // The AWT desktop API is missing on some platforms. runCatching plus the support check
        // keep startup going there.
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_EVENT_REOPENED)) {
            Desktop.getDesktop().addAppEventListener(
                AppReopenedListener { showRequests.tryEmit(Unit) },
            )
        }
    }

    host.netProbe.refreshInBackground()

    val graph = AppGraph(host, desktopFlavor(host), DesktopCollector(host, host.netProbe))
    installConfigFeature(graph)
    host.installPort.afterHandOff = handOff@{ kind ->
        // An EXE hand-off leaves the app running.
        if (kind == PackageKind.EXE) return@handOff
        // Only non-DMG packages schedule a relaunch, and this happens before the process exits.
        if (kind != PackageKind.DMG) {
            DesktopInstaller.appLauncher()?.let { DesktopInstaller.relaunchAfterExit(it) }
        }
        // Drop the connection and stop the core before the installer takes over.
        graph.connection.disconnect()
        // Blocks until the core has stopped, so exitProcess can't cut the shutdown short. The
        // connection is dropped first.
        runBlocking(Dispatchers.IO) {
            debugConnect?.disconnect()
            host.core.shutdown()
        }
        exitProcess(0)
    }

    // Notification clicks bring the window back.
    lifetime.followNotificationClicks(host.notifier, graph) { showRequests.tryEmit(Unit) }

    // Launched by clicking a notification with the app closed: open the page it named.
    openLink?.link?.let { graph.openFromNotification(it) }

    // Links forwarded by a second launch.
    lifetime.launch {
        // The channel is never closed here, so this loop lasts for the whole run.
        for (request in openRequests) host.notifier.clickedOutside(request.link)
    }

    // Periodic update checks. The `calvovex.debug.checkAfterSec` system property can set
    // when the first one runs.
    lifetime.trayChecks(
        graph,
        launchedAutostart,
        System.getProperty("calvovex.debug.checkAfterSec")?.toLongOrNull(),
    )

    // Coming to the foreground opens whatever the notifier has pending.
    runCatching {
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_EVENT_FOREGROUND)) {
            Desktop.getDesktop().addAppEventListener(
                object : AppForegroundListener {
                    override fun appRaisedToForeground(e: AppForegroundEvent) {
                        host.notifier.openPending()
                    }

                    override fun appMovedToBackground(e: AppForegroundEvent) {}
                },
            )
        }
    }

    // The window starts hidden on an autostart launch; the tray is always there.
    application {
        val windowVisible = remember { mutableStateOf(!launchedAutostart) }

        // Show requests (second launch, reopen, notification clicks) open the window.
        LaunchedEffect(Unit) { showRequests.collect { windowVisible.value = true } }
        // Open the window when a helper-consent request arrives, so the dialog is seen.
        LaunchedEffect(Unit) {
            host.consent.pending.collect { if (it != null) windowVisible.value = true }
        }

        val trayActions = remember { TrayActions(graph, debugConnect, lifetime) }
        DesktopTray(
            host,
            graph,
            trayActions,
            { windowVisible.value = true },
            {
                // Intentional quit: drop the connection and stop the core with the app.
                graph.connection.disconnect()
                // Same order as the hand-off path: disconnect, then wait for the core to stop,
                // then leave the application loop.
                runBlocking(Dispatchers.IO) {
                    debugConnect?.disconnect()
                    host.core.shutdown()
                }
                exitApplication()
            },
        )

        val windowState = rememberWindowState(size = DpSize(390.dp, windowHeight().dp))
        val appIcon = remember { loadAppIcon() }
            Window(
                onCloseRequest = { windowVisible.value = false },
                state = windowState,
                visible = windowVisible.value,
                title = "CalvoVex",
                icon = appIcon,
                resizable = false,
            ) {
                // Bring the window to the front whenever it becomes visible.
                val mainWindow = window
                // Keyed on visibility, so this runs again on every change but acts only when the
                // window is shown.
                LaunchedEffect(windowVisible.value) {
                    if (windowVisible.value) mainWindow.toFront()
                }
                // Once visible, open whatever the notifier has pending.
                LaunchedEffect(windowVisible.value) {
                    if (windowVisible.value) host.notifier.openPending()
                }

                // Keyed on the window, so the listener is detached before any reattach and when
                // the window goes away.
                DisposableEffect(mainWindow) {
                    val detach = WindowForeground(host.lifecycle.foregroundState).attach(mainWindow)
                    onDispose(detach)
                }
                if (debugConnect != null) {
                    Column(modifier = Modifier.fillMaxSize()) {
                        Box(modifier = Modifier.weight(1f)) { CalvoVexApp(graph) }
                        DebugStrip(host)
                    }
                } else {
                    CalvoVexApp(graph)
                }
                // Helper-consent dialog, following the appearance setting.
                val appearance by graph.settings.appearance.collectAsState()
                HelperConsentDialog(host.consent, appearance)
            }
    }
}

/** The usable screen height when it is from 480 up to below 844, otherwise 844. */
private fun windowHeight(): Int {
    val maxH = runCatching {
        GraphicsEnvironment.getLocalGraphicsEnvironment().maximumWindowBounds.height
    }.getOrNull()
    val target = 844
    // `until` excludes 844. For example, 700 gives 700, while 900, 400 or a failed lookup gives
    // 844.
    return if (maxH != null && maxH in 480 until target) maxH else target
}

/** Best-effort: a missing or broken icon resource yields null instead of failing the launch. */
private fun loadAppIcon(): BitmapPainter? = runCatching {
    // The leading slash resolves the path from the classpath root.
    DesktopHost::class.java.getResourceAsStream("/icons/CalvoVex-256.png")
        ?.use { BitmapPainter(loadImageBitmap(it)) }
}.getOrNull()

// ---- Debug hooks ---------------------------------------------------------------

/** Connection status strip shown under the app when a debug connection was requested. */
@Composable
private fun DebugStrip(host: DesktopHost) {
    val st by host.notifier.state.collectAsState()
    BasicText(
        text = "调试连接 · ${st.label}",
        modifier = Modifier.fillMaxWidth().background(Color(0xFF1F2937)).padding(horizontal = 12.dp, vertical = 6.dp),
        style = TextStyle(color = Color.White, fontSize = 12.sp),
    )
}

/**
 * Sent to the primary instance when the launch carried no link.
 */
private const val SHOW_ARG = "show"
