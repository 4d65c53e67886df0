/*
 * Runs ConnectEngine with an in-memory success store and a SingBoxRunner whose binary path is a
 * name inside a newly created temp directory. Both cases end without a connected core. Events are
 * collected in the background so the tests can compare the last event and the status with the
 * returned report.
 */
package com.calvovex.client.engine

import com.calvovex.client.engine.config.PlatformOptions
import com.calvovex.client.engine.net.JvmCoreNet
import com.calvovex.client.engine.profile.ConnectProfile
import com.calvovex.client.engine.profile.ProfileEntry
import com.calvovex.client.engine.profile.ProfileTransport
import com.calvovex.client.engine.runner.SingBoxRunner
import com.calvovex.client.engine.select.MemorySuccessStore
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class ConnectEngineTest {
    // Built as the app builds it (003 LiveCore): the sing-box runner, its log and stop.
    private val runner = SingBoxRunner(Files.createTempDirectory("core").resolve("sing-box").toFile(), Files.createTempDirectory("work").toFile())
    private val engine = ConnectEngine(
        SingBoxCoreRunner(runner), JvmCoreNet(), PlatformOptions(), MemorySuccessStore(),
        coreLog = runner.log, stopNow = { runner.stop() },
    )
    private val events = mutableListOf<CoreEvent>()

    @Test
    fun aProfileWithNoUsableRouteFailsAtSelectEntry() = runTest {
        // UNDISPATCHED starts collecting before connectService runs, so no event is missed.
        // runCurrent then lets the collector take what was sent.
        backgroundScope.launch(start = CoroutineStart.UNDISPATCHED) { engine.events.collect { events += it } }
        // The only transport is of a type the core does not have.
        val t = ProfileTransport("t1", kind = "x", outbound = buildJsonObject { put("type", "carrier-pigeon") })
        val e = ProfileEntry("e1", ipv4 = listOf("10.0.0.1"), transportIds = listOf("t1"))
        val report = engine.connectService(ServiceRequest(ConnectProfile(9, configVersion = 2, transports = listOf(t), entries = listOf(e))))
        runCurrent()

        assertEquals("failed", report.result)
        assertEquals(ErrorCodes.NO_USABLE_TRANSPORT, report.errorCode)
        assertEquals(Step.SELECT_ENTRY.wire, report.uiStep)
        assertEquals(9L, report.serviceId)
        // The single attempt shows skipped rather than a network result.
        assertEquals(listOf("skipped"), report.attempts.map { it.result })
        // Two steps are reported: one pass, then the failure that uiStep names.
        assertEquals(listOf("pass", "fail"), report.steps.map { it.result })
        assertEquals(report, assertIs<CoreStatus.Failed>(engine.status.value).report)
        // The same report value appears both in the status and in the last event.
        assertEquals(report, assertIs<CoreEvent.Finished>(events.last()).report)
        assertNull(engine.connected)
    }

    @Test
    fun disconnectWithNothingUpIsHarmless() = runTest {
        backgroundScope.launch(start = CoroutineStart.UNDISPATCHED) { engine.events.collect { events += it } }
        engine.disconnect()
        runCurrent()
        assertEquals(CoreStatus.Idle, engine.status.value)
        assertNull(engine.connected)
        // A disconnect with nothing running sends no event at all.
        assertTrue(events.isEmpty())
        assertNull(engine.runningCore())
    }
}
