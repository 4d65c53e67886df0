/*
 * Runs the live engine against ApiStub and a real core process started from the repository's stubs
 * directory, with a ConnectionController on top. While being constructed, Live starts collectors
 * for controller states and engine events, signs in and refreshes the services. On close it
 * disconnects, pauses, cancels its scope and deletes its temp directory. The tests cover a full
 * connect with traffic through the core's local port, connecting from a saved profile, failure
 * when every route is dead, a redial after the core process is killed, applying a newer profile
 * while connected, and the streamed check.
 */
package com.calvovex.client.core.engine

import com.calvovex.client.ApiStub
import com.calvovex.client.MemorySecretBox
import com.calvovex.client.core.api.contract.LoginRequest
import com.calvovex.client.core.api.contract.TwoFactorRequest
import com.calvovex.client.core.bridge.NoConfigFeature
import com.calvovex.client.core.diag.PublicNetwork
import com.calvovex.client.core.model.toModel
import com.calvovex.client.core.session.AppSettings
import com.calvovex.client.core.session.ServicesRepository
import com.calvovex.client.core.storage.EncryptedAccountStore
import com.calvovex.client.diagnostics.collect.Connectivity
import com.calvovex.client.diagnostics.collect.CrashCapture
import com.calvovex.client.engine.CoreChecker
import com.calvovex.client.engine.config.PlatformOptions
import com.calvovex.client.engine.runner.SingBoxRunner
import com.calvovex.client.platform.AppLifecycle
import com.calvovex.client.platform.JsonFilePrefs
import com.calvovex.client.testDevice
import java.io.File
import java.net.ServerSocket
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertTrue

/**
 * Repository root comes from the calvovex.repo system property, otherwise the parent of the
 * working directory. The core binary and the API data file are read relative to it.
 */
private val repo = File(System.getProperty("calvovex.repo") ?: "..").absoluteFile

/**
 * The live engine as LiveFlavor builds it (its LiveEngineDeps, from the parts AppGraph would give) with
 * DesktopFlavor's LiveCore over the sing-box stand-in, and a ConnectionController over it.
 */
private class Live(val stub: ApiStub) : AutoCloseable {
    val dir: File = Files.createTempDirectory("live").toFile()
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    val api = stub.api()
    /**
     * Account 1001 is set up front; it is the id the first HTTP test reads back from me() after
     * this login.
     */
    val store = EncryptedAccountStore(dir.path, MemorySecretBox()).apply { setAccount("1001") }
    val services = ServicesRepository(api, store)
    private val singBox = File(repo, "stubs/sing-box")
    private val platform = PlatformOptions()
    /**
     * A wired network that is always online and never emits a switch.
     */
    private val network = object : Connectivity {
        override val online = MutableStateFlow(true)
        override val switches = MutableSharedFlow<Long>()
        override val networkId = "wired"
        override fun currentOnline() = true
    }
    /**
     * Always in the foreground and never power saving.
     */
    private val lifecycle = object : AppLifecycle {
        override val foreground = MutableStateFlow(true)
        override fun isPowerSaving() = false
        override val keepsRunningWhenClosed = true
    }
    val engine = liveEngine(
        LiveEngineDeps(
            scope, api, network, object : NetworkProbe { override suspend fun summary() = NetSummary("wired") },
            { PublicNetwork("127.0.0.1") }, { "${stub.base}/ip" }, { id, r -> services.remember(id, r) },
            lifecycle, PrefsSuccessStore(JsonFilePrefs(File(dir, "engine_success.json").path)),
            LiveCore(SingBoxRunner(singBox, File(dir, "core")), platform, CoreChecker(singBox, File(dir, "check"), platform)),
        ),
    )
    val controller = ConnectionController(
        api, engine, services, AppSettings(JsonFilePrefs(File(dir, "settings.json").path)), store, { NoConfigFeature }, scope,
    )
    val states = CopyOnWriteArrayList<EngineState>()
    val events = CopyOnWriteArrayList<EngineEvent>()

    /**
     * Both collectors start undispatched, so they are subscribed before anything is emitted.
     * runBlocking then finishes the two-step login and the service refresh before the constructor
     * returns, so every test starts signed in.
     */
    init {
        scope.launch(start = CoroutineStart.UNDISPATCHED) { controller.state.collect { states += it } }
        scope.launch(start = CoroutineStart.UNDISPATCHED) { engine.events.collect { events += it } }
        runBlocking {
            val first = api.login(LoginRequest("demo@example.test", "demo-pass-1", testDevice))
            api.setToken(api.twoFactor(TwoFactorRequest(first.challenge!!, code = "246810")).token)
            services.refresh()
        }
    }

    /**
     * Waits up to 60 s for Connected or Failed, and fails the test with the state's text if it was
     * Failed.
     */
    suspend fun connected(): EngineState.Connected =
        withTimeout(60_000) { engine.state.first { it is EngineState.Connected || it is EngineState.Failed } }
            .let { assertIs<EngineState.Connected>(it, "$it") }

    /** Waits for the first event [get] picks. */
    suspend fun <T : Any> until(get: (List<EngineEvent>) -> T?): T =
        withTimeout(10_000) { var v = get(events); while (v == null) { delay(50); v = get(events) }; v }

    /**
     * The 500 ms pause sits between disconnect and cancelling the scope, giving work that
     * disconnect started on that scope time to run.
     */
    override fun close() {
        engine.disconnect()
        runBlocking { delay(500) }
        scope.cancel()
        dir.deleteRecursively()
    }
}

class LiveConnectionTest {
    private val service = ConnectTarget.Service("42816")

    @Test
    fun connectsCarriesTrafficAndDisconnects() = runBlocking<Unit> {
        ApiStub().use { stub ->
            Live(stub).use { live ->
                live.controller.connect(service)
                val on = live.connected()
                // states has been recorded since construction, so the earlier Connecting state for
                // this target can still be checked.
                assertTrue(live.states.any { it is EngineState.Connecting && it.target == service })
                assertEquals("127.0.0.1", on.exitIp)
                assertTrue(on.exitVerified)
                assertEquals(3, on.profileVersion)
                // The app's own requests go through the core's local port, as the API tunnel does.
                val r = assertNotNull(live.engine.tunnelSend("GET", "${stub.base}/ip", emptyList(), null))
                assertEquals(200, r.status)
                live.until { e -> e.find { it is EngineEvent.AttemptFinished && it.record.connected } }

                live.controller.disconnect()
                live.until { e -> e.find { it is EngineEvent.Disconnected && it.reason == "user" } }
                // The controller's own state must also return to Idle, not only the engine's.
                assertEquals(EngineState.Idle, withTimeout(10_000) { live.controller.state.first { it == EngineState.Idle } })
            }
        }
    }

    @Test
    fun aConnectOnTheSavedCopyWithTheSiteUpIsNoCacheFallback() = runBlocking<Unit> {
        ApiStub().use { stub ->
            Live(stub).use { live ->
                // A saved, usable pair: the controller connects cache-first and checks the site in the background.
                live.services.detail("42816", true); live.services.profile("42816")
                live.controller.connect(service)
                live.connected()
                val record = live.until { it.filterIsInstance<EngineEvent.AttemptFinished>().firstOrNull() }.record
                val status = record.steps.first { it.kind == StepKind.ServiceStatus }
                // With the site up, the service-status step finishes with no error code, so the
                // attempt is not recorded as a cache fallback.
                assertEquals(StepStatus.Done to null, status.status to status.errorCode)
            }
        }
    }

    @Test
    fun aServiceWithOnlyDeadRoutesFails() = runBlocking<Unit> {
        // The same data with the service's route pointed at a port nobody listens on.
        val dead = ServerSocket(0).use { it.localPort }
        val data = File.createTempFile("api-server", ".json")
        // Every quoted {port} placeholder in the stub data becomes that dead port, so no route can
        // be reached.
        data.writeText(File(repo, "stubs/api-server.json").readText().replace("\"{port}\"", "$dead"))
        ApiStub(data.path).use { stub ->
            Live(stub).use { live ->
                live.controller.connect(service)
                val failed = withTimeout(60_000) { live.engine.state.first { it is EngineState.Failed } } as EngineState.Failed
                // The failure is classed as Blocked and lands on the entry-picking step.
                assertEquals(FailCause.Blocked, failed.info.cause)
                assertEquals(StepKind.PickEntry, failed.steps[failed.failedStep].kind)
                val record = live.until { it.filterIsInstance<EngineEvent.AttemptFinished>().singleOrNull() }.record
                assertEquals(false, record.connected)
                // Probes were made, but none of them reported ok.
                assertTrue(record.probes.isNotEmpty() && record.probes.none { it.result == "ok" })
                live.until { e -> e.find { it is EngineEvent.Failed && it.info == failed.info } }
            }
        }
        data.delete()
    }

    @Test
    fun redialsOnceAndSpoolsACrashWhenTheCoreIsKilled() = runBlocking<Unit> {
        ApiStub().use { stub ->
            Live(stub).use { live ->
                CrashCapture.setup(File(live.dir, "crashes").path)
                live.controller.connect(service)
                val before = live.connected()
                // Finds the one descendant process whose command line marks it as the running
                // core; single() fails if there are none or several.
                val core = ProcessHandle.current().descendants()
                    .filter { it.info().commandLine().orElse("").let { c -> "sing-box" in c && " run " in c } }
                    .toList().single()
                core.destroyForcibly()
                withTimeout(60_000) { while (live.events.none { it is EngineEvent.Reconnected }) delay(100) }
                val after = live.connected()
                // since is unchanged, so the redial keeps the same connected session.
                assertEquals(before.since, after.since)
                // A new core process carries the connection.
                assertTrue(ProcessHandle.current().descendants()
                    .anyMatch { it.isAlive && it.pid() != core.pid() && "sing-box" in it.info().commandLine().orElse("") })
                // The pause leaves time for any further redial to appear before they are counted.
                delay(3_000)
                // One redial, named by the core's drop reason.
                assertEquals(listOf("error"), live.events.filterIsInstance<EngineEvent.Reconnected>().map { it.reason })
                assertIs<EngineState.Connected>(live.engine.state.value)
                // The unplanned exit is spooled for the next start's crash upload.
                assertTrue("\"kind\":\"core_exit\"" in File(live.dir, "crashes").listFiles()!!.single().readText())
            }
        }
    }

    @Test
    fun aNewProfileVersionIsAppliedWhileConnected() = runBlocking<Unit> {
        ApiStub().use { stub ->
            Live(stub).use { live ->
                live.controller.connect(service)
                live.connected()
                // The next version as the controller's sync would fetch it: same routes, so the code keeps the line.
                val now = live.services.profile("42816")
                // Same routes with configVersion 4 and a new ETag, applied straight to the engine.
                live.engine.applyProfile(now.dto!!.copy(configVersion = 4).toModel(etag = "\"v4\""))
                val on = withTimeout(30_000) {
                    live.engine.state.first { it is EngineState.Connected && it.profileVersion == 4 }
                } as EngineState.Connected
                // The Connected state carrying version 4 also reports an update.
                assertNotNull(on.update)
                val applied = live.until { it.filterIsInstance<EngineEvent.ProfileApplied>().singleOrNull() }
                assertEquals(4, applied.version)
            }
        }
    }

    @Test
    fun aConnectWithoutAProfileKeepsTheKnownOne() = runBlocking<Unit> {
        ApiStub().use { stub ->
            Live(stub).use { live ->
                val now = live.services.profile("42816")
                // Applied before any connect, so the engine already holds version 4 and its ETag
                // when the connect below passes no profile.
                live.engine.applyProfile(now.dto!!.copy(configVersion = 4).toModel(etag = "\"v4\""))
                live.engine.connect(ConnectRequest(service, service = live.services.detail("42816")))
                val on = live.connected()
                assertEquals(4, on.profileVersion)
                assertEquals("\"v4\"", on.profileEtag)
            }
        }
    }

    @Test
    fun checkStreamsProgressToAResult() = runBlocking<Unit> {
        ApiStub().use { stub ->
            Live(stub).use { live ->
                val request = CheckRequest(service, live.services.profile("42816"), live.services.detail("42816"))
                // toList collects the whole stream, which ends after its Done item.
                val steps = withTimeout(60_000) { live.engine.check(request).toList() }
                assertTrue(steps.dropLast(1).all { it is CheckProgress.Running })
                val result = assertIs<CheckProgress.Done>(steps.last()).result
                live.until { e -> e.find { it is EngineEvent.AttemptFinished && it.record.trigger == "check" } }
                assertTrue(result.usable)
                assertEquals("127.0.0.1", result.exitIp)
                // The result has one column, and its single row has one passing result.
                assertEquals(listOf(1), result.columns)
                assertEquals(listOf(true), result.matrix.single().results)
            }
        }
    }
}
