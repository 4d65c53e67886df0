/*
 * Tests the diagnostics path with real repositories over ApiStub and a FakeConnectionEngine.
 * DiagRecorder turns engine activity into connect-attempt and session-summary records in the
 * file-backed DiagQueue. DiagUploader drains that queue into MockDiagnosticsApi, and
 * ReportsRepository tracks whether each submitted report was uploaded, rejected or delayed. The
 * mock API, the queue, the uploader and the recorder all read one mutable clock, now, so tests
 * move time by assignment instead of waiting. The uploader is built with autoStart = false, so
 * nothing leaves the queue until a test calls runOnce. ReportBuilder is checked for the step it
 * marks as failing and for the exit step.
 */
package com.calvovex.client.core.diag

import com.calvovex.client.ApiStub
import com.calvovex.client.MemorySecretBox
import com.calvovex.client.core.demo.DemoConnect
import com.calvovex.client.core.demo.DemoScenario
import com.calvovex.client.core.engine.CheckProgress
import com.calvovex.client.core.engine.CheckRequest
import com.calvovex.client.core.engine.ConnectRequest
import com.calvovex.client.core.engine.ConnectTarget
import com.calvovex.client.core.engine.EngineState
import com.calvovex.client.core.engine.FakeConnectionEngine
import com.calvovex.client.core.model.ServiceProfile
import com.calvovex.client.core.session.LoginStep
import com.calvovex.client.core.session.ServicesRepository
import com.calvovex.client.core.session.SessionRepository
import com.calvovex.client.core.storage.EncryptedAccountStore
import com.calvovex.client.core.util.Texts
import com.calvovex.client.diagnostics.api.JsonSource
import com.calvovex.client.diagnostics.api.MockDiagnosticsApi
import com.calvovex.client.diagnostics.collect.Collector
import com.calvovex.client.diagnostics.collect.Connectivity
import com.calvovex.client.diagnostics.model.ConnectAttemptRecord
import com.calvovex.client.diagnostics.model.DeviceSnapshot
import com.calvovex.client.diagnostics.model.DnsCheck
import com.calvovex.client.diagnostics.model.NetworkSnapshot
import com.calvovex.client.diagnostics.model.ReportReceipt
import com.calvovex.client.diagnostics.model.ReportUpload
import com.calvovex.client.diagnostics.model.SessionSummaryRecord
import com.calvovex.client.diagnostics.model.Step
import com.calvovex.client.diagnostics.model.StepOutcome
import com.calvovex.client.diagnostics.queue.DiagQueue
import com.calvovex.client.diagnostics.queue.DiagUploader
import com.calvovex.client.diagnostics.queue.PlainCipher
import com.calvovex.client.diagnostics.report.DiagTexts
import com.calvovex.client.testDevice
import java.io.File
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlin.time.Clock
import kotlin.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

class DiagTest {
    /**
     * Each test instance gets its own temp directory for the account store, the queue and the
     * session file; end() deletes it.
     */
    private val dir = Files.createTempDirectory("diag").toFile()
    private val box = MemorySecretBox()
    private val bg = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    // Unconfined: the recorder listens before the engine's first event.
    private val eager = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined)
    private val store = EncryptedAccountStore(File(dir, "accounts").path, box)
    /**
     * Shared clock in epoch milliseconds; the 429 test pushes it past an hour to release a delayed
     * report.
     */
    private var now = System.currentTimeMillis()
    /**
     * The engine reads this through a lambda on each run, so reassigning it inside a test changes
     * the next connect or check.
     */
    private var scenario = DemoScenario(connect = DemoConnect.FirstTry)
    private val engine = FakeConnectionEngine(bg, { scenario }, pace = 0.01)
    /**
     * Only the two reply fixtures named here are served; any other name throws
     * NoSuchElementException.
     */
    private val diag = MockDiagnosticsApi(
        JsonSource { name ->
            when (name) {
                "reports.post.429-rate-limited.json" -> """{"code":"NM-1429","message":"太频繁","retry_after_sec":60}"""
                "reports.post.413-too-large.json" -> """{"code":"NM-1413","message":"报告太大","limit_bytes":1048576}"""
                else -> throw NoSuchElementException(name)
            }
        },
        clock = object : Clock { override fun now() = Instant.fromEpochMilliseconds(this@DiagTest.now) },
        simulateLatency = false,
    )
    private val queue = DiagQueue(File(dir, "queue").path, PlainCipher, now = { now })
    private val uploader = DiagUploader(
        bg, queue, diag, MutableStateFlow(true), { store.account.value },
        object : DiagUploader.Listener {
            override fun reportUploaded(clientReportId: String, receipt: ReportReceipt) { reports.onUploaded(clientReportId, receipt) }
            override fun reportRejected(clientReportId: String, message: String) { reports.onRejected(clientReportId, message) }
            override fun reportDelayed(clientReportId: String, message: String) { reports.onDelayed(clientReportId, message) }
        },
        now = { now }, sentAt = { it.toString() }, autoStart = false,
    )
    /**
     * The uploader is handed over through a lambda, so the repository and the uploader can each
     * reach the other.
     */
    private val reports: ReportsRepository = ReportsRepository(bg, store, queue, diag) { uploader }
    /**
     * Fixed device and network snapshots keep report contents predictable; dnsCheck returns no
     * results.
     */
    private val collector = object : Collector {
        override fun device() = DeviceSnapshot(
            installId = "test-install-1", manufacturer = "Test", model = "PC", osVersion = "6.1",
            appVersion = "1.0.0", appBuild = 100, language = "zh-CN", timezone = "UTC",
        )
        override fun network() = NetworkSnapshot(id = "n-1", type = "wifi")
        override suspend fun dnsCheck(expected: Map<String, List<String>>) = emptyList<DnsCheck>()
        override var clockSkewMs: Long? = null
    }
    /**
     * Always online, and no network switch is ever emitted.
     */
    private val connectivity = object : Connectivity {
        override val online = MutableStateFlow(true)
        override val switches = MutableSharedFlow<Long>()
        override val networkId = "n-1"
        override fun currentOnline() = true
    }

    private class Signed(val services: ServicesRepository, val recorder: DiagRecorder)

    /** Signs in to the API stand-in through the app's session, with the recorder listening. */
    private suspend fun signIn(stub: ApiStub): Signed {
        val api = stub.api()
        val session = SessionRepository(api, box, File(dir, "session.bin").path, store, { testDevice }, bg, { "" })
        val services = ServicesRepository(api, store)
        /**
         * The recorder runs on the eager scope and is built before login, so it sees the sign-in
         * as well as the engine's first event.
         */
        val recorder = DiagRecorder(eager, engine, collector, connectivity, queue, uploader, diag, store, session, services, "Test PC", { now })
        /**
         * The stub asks for a second factor for this account, so the cast holds; any other step
         * fails the test with a ClassCastException.
         */
        val step = session.login("demo@example.test", "demo-pass-1") as LoginStep.TwoFactor
        session.twoFactor(step.challenge, "246810", null)
        return Signed(services, recorder)
    }

    /**
     * Polls every 20 ms until the lambda gives a non-null value and returns it; after 10 seconds
     * withTimeout throws and the test fails.
     */
    private suspend fun <T> until(what: suspend () -> T?): T = withTimeout(10_000) {
        var v = what()
        while (v == null) { delay(20); v = what() }
        v
    }

    @AfterTest
    fun end() {
        // Both scopes are cancelled before their directory is removed, stopping the engine,
        // recorder and uploader coroutines that write there.
        bg.cancel(); eager.cancel()
        dir.deleteRecursively()
    }

    @Test
    fun connectAndDisconnectLeaveOneAttemptAndOneSessionSummaryForTheApi() = runBlocking {
        ApiStub().use { stub ->
            val s = signIn(stub)
            assertEquals("test-install-1", until { diag.lastDevice.value }.installId)   // sign-in registered the device
            val target = ConnectTarget.Service("42816")
            engine.connect(ConnectRequest(target, s.services.profile("42816"), s.services.detail("42816")))
            withTimeout(10_000) { engine.state.first { it is EngineState.Connected } }
            // Waits until an entry exists under diag.session before looking for the attempt
            // record.
            until { store.read("diag.session") }
            val attempt = until { queue.all().firstNotNullOfOrNull { it.record as? ConnectAttemptRecord } }
            assertEquals(42816L, attempt.serviceId)
            assertEquals("connected", attempt.result)

            engine.disconnect()
            // singleOrNull stays null while there are zero or several summaries, so this passes
            // only once exactly one summary is queued.
            val summary = until { queue.all().mapNotNull { it.record as? SessionSummaryRecord }.singleOrNull() }
            assertTrue(summary.final)
            assertEquals("user", summary.disconnects.last().reason)

            // One run sends everything queued. Afterwards the API holds exactly these two records,
            // and the queue is empty.
            uploader.runOnce()
            assertEquals(setOf(attempt.id, summary.id), diag.received.map { it.id }.toSet())
            assertTrue(queue.all().isEmpty())
        }
    }

    @Test
    fun failedCheckGivesAReportNamingTheFailingStepAndItsReceiptIsKept() = runBlocking {
        ApiStub().use { stub ->
            val s = signIn(stub)
            // Changing the scenario after sign-in makes every route blocked for the check below.
            scenario = DemoScenario(connect = DemoConnect.AllBlocked)
            val profile = s.services.profile("42816")
            val detail = assertNotNull(s.services.detail("42816"))
            // The check streams progress, and only the final Done item carries the result.
            val check = engine.check(CheckRequest(ConnectTarget.Service("42816"), profile, detail))
                .filterIsInstance<CheckProgress.Done>().last().result
            val draft = ReportBuilder(Texts, collector, engine, s.recorder).build("check", check, detail, profile)

            val failed = draft.upload.steps.single { it.result == StepOutcome.Fail }
            assertEquals(Step.SelectEntry to "NM-2101", failed.step to failed.errorCode)
            // The report summary contains the all-blocked text from ComposeDiagTexts.
            assertTrue(ComposeDiagTexts.text(DiagTexts.T.AllBlocked) in draft.upload.summary)

            val local = reports.submit(draft)
            uploader.runOnce()
            // Waits on the reports flow until the report with this client id shows as uploaded;
            // its receipt supplies a report number starting with R-.
            val kept = withTimeout(10_000) { reports.reports.first { l -> l.any { it.clientId == local.clientId && it.uploaded } } }
            assertTrue(kept.single { it.clientId == local.clientId }.reportNo!!.startsWith("R-"))
        }
    }

    @Test
    fun theExitStepFollowsTheProfilesExpectedExitAndPassesWhenNoneIsKnown() = runBlocking {
        ApiStub().use { stub ->
            val s = signIn(stub)
            val detail = assertNotNull(s.services.detail("42816"))
            // Runs a real check, then overwrites its exit address and clears exitExpected. That
            // leaves the profile passed in as the only source of an expected exit for VerifyExit.
            suspend fun exitStep(profile: ServiceProfile?) = engine.check(CheckRequest(ConnectTarget.Service("42816"), profile, detail))
                .filterIsInstance<CheckProgress.Done>().last().result.copy(exitIp = "198.51.100.9", exitExpected = null)
                .let { ReportBuilder(Texts, collector, engine, s.recorder).build("check", it, detail, profile).upload }
            val profile = assertNotNull(s.services.profile("42816"))
            val wrong = exitStep(profile).steps.single { it.step == Step.VerifyExit }
            // The overwritten exit address does not match the profile's expected exit, so
            // VerifyExit fails with NM-2301.
            assertEquals(StepOutcome.Fail to "NM-2301", wrong.result to wrong.errorCode)
            // An empty expectedExitIp counts as no known exit: the step passes and the upload
            // carries no exit block.
            val none = exitStep(profile.copy(expectedExitIp = ""))
            assertEquals(StepOutcome.Pass, none.steps.single { it.step == Step.VerifyExit }.result)
            assertNull(none.exit)
        }
    }

    @Test
    fun reportAnswered429IsRetriedLaterAnd413IsDroppedWithItsReason() = runBlocking {
        // This test does not sign in; setting the account directly gives the uploader an account
        // to read.
        store.setAccount("1001")
        // Builds a minimal draft that varies only in client id, description and summary.
        fun draft(n: Int, text: String = "") = ReportDraft("42816", ReportUpload(
            clientReportId = "c-$n", trigger = "user", createdAt = "2026-12-16T10:00:00+08:00",
            device = collector.device(), network = collector.network(), steps = emptyList(), attempts = emptyList(),
            description = text, summary = "s$n",
        ))
        // 1,100,000 characters exceeds the 1,048,576 limit_bytes in the 413 fixture, so this
        // report ends up rejected with that reply's message.
        reports.submit(draft(0, "x".repeat(1_100_000)))
        // Ten small reports follow, with the clock moving 1 ms after each.
        repeat(10) { reports.submit(draft(it + 1)); now++ }
        uploader.runOnce()                     // the big one is refused, ten go through
        reports.submit(draft(11))
        // Ten reports accepted in the first run plus this one make eleven within the hour. The
        // mock answers 429, and the report is kept as delayed with the reply's message.
        uploader.runOnce()                     // the hour's eleventh: 429
        // Polls until the report has any outcome: rejected, delayed or uploaded.
        suspend fun local(id: String) = until { reports.find(id)?.takeIf { it.rejected != null || it.delayed != null || it.uploaded } }
        assertEquals("报告太大", local("c-0").rejected)
        assertEquals("太频繁", local("c-11").delayed)

        // 3,600,001 ms is past both the 60 s retry_after_sec and the hour window, so the next run
        // sends c-11 and its delay message is cleared.
        now += 3_600_001                       // past the server's delay and the hour
        uploader.runOnce()
        val sent = until { reports.find("c-11")?.takeIf { it.uploaded } }
        assertNull(sent.delayed)
        assertTrue(queue.all().isEmpty())
    }
}
