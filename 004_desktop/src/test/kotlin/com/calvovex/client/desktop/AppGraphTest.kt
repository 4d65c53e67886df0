/*
 * Builds the full AppGraph on a DesktopHost, then signs in through it. The demo test reads the 002
 * demo files from bundled resources, lists services and waits for a connection. The live test
 * starts a Python API server from the repo, points calvovex.api at it before the host is built,
 * and signs in with the live flavour. Each test stores its graph so tearDown can cancel the
 * graph's scope, clear the property and delete the temp dir.
 */
package com.calvovex.client.desktop

import com.calvovex.client.AppGraph
import com.calvovex.client.DemoData
import com.calvovex.client.DemoFlavor
import com.calvovex.client.LiveFlavor
import com.calvovex.client.core.engine.ConnectTarget
import com.calvovex.client.core.engine.EngineState
import com.calvovex.client.core.engine.LiveCore
import com.calvovex.client.core.session.LoginStep
import com.calvovex.client.core.session.SessionState
import com.calvovex.client.demo.resources.Res
import com.calvovex.client.desktop.diag.DesktopCollector
import com.calvovex.client.desktop.os.DesktopOs
import com.calvovex.client.desktop.os.QuietDesktopOs
import com.calvovex.client.desktop.sys.DesktopPaths
import com.calvovex.client.engine.CoreChecker
import com.calvovex.client.feature.config.data.ConfigDemo
import java.io.File
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

/** The graph as the desktop program builds it, on a data dir of its own and an OS that prompts for nothing. */
class AppGraphTest {
    private val dir = Files.createTempDirectory("graph").toFile()
    /**
     * Everything is delegated to QuietDesktopOs except paths, which puts the sing-box path and the
     * data dir inside the temp dir and passes null for the other two.
     */
    private val os = object : DesktopOs by QuietDesktopOs(DesktopOs.current) {
        override fun paths() = DesktopPaths(File(dir, "sing-box"), null, null, dir)
    }
    private var graph: AppGraph? = null

    /** The demo files of 002, read as DemoKit reads them; unlike DemoKit it has no config demo seed. */
    private object DemoFiles : DemoData {
        /**
         * Any access throws, so these tests must never reach the config demo.
         */
        override val config: ConfigDemo get() = error("no demo seed yet")
        override fun diagnostics(name: String) = read("files/mock/diagnostics/$name")
        override fun contract(name: String) = read("files/contract/$name")
        private fun read(path: String) = runBlocking { Res.readBytes(path).decodeToString() }
    }

    @AfterTest
    fun tearDown() {
        // Cancelling the scope stops the graph's coroutines after the test. The property is
        // cleared because DesktopHost reads it when built, and a later test would see it
        // otherwise.
        graph?.scope?.cancel()
        System.clearProperty("calvovex.api")
        dir.deleteRecursively()
    }

    @Test
    fun demoSignsInListsServicesAndConnects(): Unit = runBlocking {
        val host = DesktopHost(os)
        val g = AppGraph(host, DemoFlavor(DemoFiles), DesktopCollector(host, host.netProbe)).also { graph = it }
        assertEquals(LoginStep.Done, g.session.login("demo@example.test", "any"))
        // Emissions that are null or empty are skipped until the first real list arrives or ten
        // seconds pass.
        val services = withTimeout(10_000) { g.services.services.first { !it.isNullOrEmpty() } }!!
        val id = services.first().id
        g.connection.connect(ConnectTarget.Service(id))
        // Connect returns before the engine is up, so the state flow is awaited for Connected. Its
        // target must then be the service that was chosen.
        val st = withTimeout(30_000) { g.connection.state.first { it is EngineState.Connected } }
        assertEquals(ConnectTarget.Service(id), (st as EngineState.Connected).target)
    }

    @Test
    fun liveSignsInAgainstTheApiStandIn(): Unit = runBlocking {
        val root = File(System.getProperty("calvovex.repo"))
        // With port 0 the server picks a free port. Stderr is discarded, so only stdout is read.
        val api = ProcessBuilder("python3", "stubs/api-server", "--port", "0", "--data", "stubs/api-server.json")
            .directory(root).redirectError(ProcessBuilder.Redirect.DISCARD).start()
        try {
            // The first stdout line carries the address after the text listening on. It must be
            // set before DesktopHost is built, since build reads calvovex.api.
            System.setProperty("calvovex.api", api.inputStream.bufferedReader().readLine().substringAfter("listening on ").trim())
            val host = DesktopHost(os)
            val core = host.core
            // The live core uses the desktop core's runner and options, with a checker working in
            // a check dir under the core's work dir.
            val live = LiveFlavor(null) {
                LiveCore(core.runner, core.platformOptions, CoreChecker(core.paths.singBox, File(core.workDir, "check"), core.platformOptions))
            }
            val g = AppGraph(host, live, DesktopCollector(host, host.netProbe)).also { graph = it }
            assertEquals(LoginStep.Done, g.session.login("plain@example.test", "plain-pass-1"))
            assertIs<SessionState.SignedIn>(g.session.state.value)
        } finally {
            // The server is stopped and awaited even when an assertion fails.
            api.destroy()
            api.waitFor()
        }
    }
}
