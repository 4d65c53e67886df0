/*
 * Runs FakeConnectionEngine on a two-line tunnel profile under the Fallback demo scenario and
 * checks the states and events across one connect and disconnect. A coroutine started undispatched
 * collects events into a thread-safe list, so it is subscribed before connect() emits anything.
 * The test asserts on states as they change, but polls the event list for events that can arrive
 * after the state has moved on.
 */
package com.calvovex.client.core.engine

import com.calvovex.client.core.demo.DemoConnect
import com.calvovex.client.core.demo.DemoScenario
import com.calvovex.client.core.model.AppConnectionInfo
import com.calvovex.client.core.model.Entry
import com.calvovex.client.core.model.ProductType
import com.calvovex.client.core.model.PublicLink
import com.calvovex.client.core.model.ServiceDetail
import com.calvovex.client.core.model.ServiceProfile
import com.calvovex.client.core.model.ServiceStatus
import com.calvovex.client.core.model.ServiceSummary
import com.calvovex.client.core.model.Traffic
import com.calvovex.client.core.model.Transport
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue

class FakeConnectionEngineTest {
    private val target = ConnectTarget.Service("7")
    private val entry = Entry("203.0.113.7", "e1", listOf("203.0.113.7"), name = "东京入口")
    private fun line(n: Int) =
        Transport(n, listOf(entry), buildJsonObject { put("type", JsonPrimitive("vless")); put("server_port", JsonPrimitive(443)) })
    private val profile = ServiceProfile("7", 2, "2026-01-01T00:00:00Z", "203.0.113.70", listOf(line(1), line(2)))
    private val detail = ServiceDetail(
        ServiceSummary("7", ProductType.Tunnel, ServiceStatus.Active, regionLabel = "东京", exitIp = "203.0.113.70",
            traffic = Traffic(0), expiresAt = "2027-01-01T00:00:00Z", autoRenew = true),
        100, app = AppConnectionInfo(2, 1), publicLink = PublicLink("vless", "tokyo.example.test", 443),
    )

    @Test
    fun connectsAndDisconnectsADemoService() = runBlocking<Unit> {
        val fake = FakeConnectionEngine(this, { DemoScenario(connect = DemoConnect.Fallback) }, pace = 0.01)
        val events = CopyOnWriteArrayList<EngineEvent>()
        val watch = launch(start = CoroutineStart.UNDISPATCHED) { fake.events.collect { events += it } }

        fake.connect(ConnectRequest(target, profile, detail))
        val on = withTimeout(5_000) { fake.state.first { it is EngineState.Connected } } as EngineState.Connected
        // The first line times out in the fallback scenario, so the second carries the connection.
        assertEquals(2, on.transport)
        assertEquals("东京入口", on.entry)
        assertTrue(events.any { it is EngineEvent.TransportFallback })
        // AttemptFinished can arrive after the state turns Connected, so the list is polled
        // instead of checked once.
        withTimeout(5_000) { while (events.none { it is EngineEvent.AttemptFinished }) delay(10) }
        assertTrue(events.any { it is EngineEvent.AttemptFinished && it.record.connected && it.record.retries == 1 })

        fake.disconnect()
        // The state is already Idle when disconnect() returns, while the Disconnected event may
        // come later and is awaited below.
        assertEquals(EngineState.Idle, fake.state.value)
        withTimeout(5_000) { while (events.none { it is EngineEvent.Disconnected }) delay(10) }
        // Disconnected is the last event, with nothing emitted after it.
        assertIs<EngineEvent.Disconnected>(events.last())
        // The collector is a child of runBlocking, which would otherwise wait on it forever.
        watch.cancel()
    }
}
