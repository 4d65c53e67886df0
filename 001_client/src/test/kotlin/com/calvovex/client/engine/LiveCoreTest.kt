/*
 * Runs ConnectEngine and CoreChecker end to end against the sing-box binary found under the
 * calvovex.repo system property, with every server on loopback. The servers are an HTTP server
 * that records paths, a UDP echo socket, a second runner whose mixed inbound serves as the proxy
 * server, and a bound but unlistened socket for refused connects. The companion fixtures start
 * once in up() and close in down(). JUnit builds a new runner, engine and event queue for each
 * test, and closeEngine stops that engine afterwards.
 */
package com.calvovex.client.engine

import com.calvovex.client.engine.config.HopSpec
import com.calvovex.client.engine.config.LocalAccess
import com.calvovex.client.engine.config.PlatformOptions
import com.calvovex.client.engine.config.freePorts
import com.calvovex.client.engine.net.ClashApi
import com.calvovex.client.engine.net.JvmCoreNet
import com.calvovex.client.engine.net.NetRequest
import com.calvovex.client.engine.profile.ConnectProfile
import com.calvovex.client.engine.runner.SingBoxRunner
import com.calvovex.client.engine.runner.StartResult
import com.calvovex.client.importer.routing.RoutingMode
import com.calvovex.client.platform.CoreExit
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.concurrent.thread
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNotEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeAll

/** The engine against the sing-box stand-in; every server it reaches is on this machine. */
class LiveCoreTest {
    companion object {
        private val singBox = File(System.getProperty("calvovex.repo"), "stubs/sing-box")
        // No DNS server the code names by default is ever asked.
        private val platform = PlatformOptions(bootstrapDns = "127.0.0.1", nodeDns = listOf("127.0.0.1"))
        /**
         * Handler threads add paths while the test thread reads them, so a concurrent queue is
         * used.
         */
        private val hits = ConcurrentLinkedQueue<String>()
        private lateinit var http: HttpServer
        private lateinit var web: String
        /**
         * Port 0 on loopback picks a free port, and the UDP probe in checksWithoutConnecting sends
         * to it.
         */
        private val udp = DatagramSocket(0, java.net.InetAddress.getLoopbackAddress())
        // A second stand-in with a plain mixed inbound is the SOCKS server of the working route.
        private val socks = SingBoxRunner(singBox, Files.createTempDirectory("socks").toFile())
        private var socksPort = 0
        // Bound but never listening: a connect to it is refused, and no other socket takes the port.
        private val closed = Socket().apply { bind(InetSocketAddress("127.0.0.1", 0)) }
        private val closedPort = closed.localPort

        @JvmStatic @BeforeAll
        fun up(): Unit = runBlocking {
            http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            http.createContext("/") { ex ->
                hits += ex.requestURI.path
                // /ip answers with the caller's address, which is how exit checks see 127.0.0.1.
                // /speed sends 200_000 zero bytes, and any other path gets an empty 204.
                val body = when (ex.requestURI.path) {
                    "/ip" -> ex.remoteAddress.address.hostAddress.toByteArray()
                    "/speed" -> ByteArray(200_000)
                    else -> null
                }
                ex.sendResponseHeaders(if (body == null) 204 else 200, body?.size?.toLong() ?: -1)
                body?.let { ex.responseBody.write(it) }
                ex.close()
            }
            http.start()
            web = "http://127.0.0.1:${http.address.port}"
            // Echoes every datagram until the socket is closed.
            thread(isDaemon = true) {
                val p = DatagramPacket(ByteArray(512), 512)
                // The loop ends when down() closes the socket and receive throws, which
                // runCatching swallows.
                runCatching { while (true) { udp.receive(p); udp.send(p) } }
            }
            // The mixed port becomes socksPort, which the profile and the hops of each test read.
            // The other port is this runner's Clash API.
            val (mixed, api) = LocalAccess.freePorts()
            socksPort = mixed
            val cfg = """{"inbounds":[{"type":"mixed","listen":"127.0.0.1","listen_port":$mixed}],
                "outbounds":[{"type":"direct","tag":"direct"}],
                "experimental":{"clash_api":{"external_controller":"127.0.0.1:$api"}}}"""
            // The config has no secret, so the Clash client is given an empty one.
            assertIs<StartResult.Started>(socks.start(configJson.parseToJsonElement(cfg).jsonObject, ClashApi(api, "")))
        }

        @JvmStatic @AfterAll
        fun down() {
            socks.stop()
            http.stop(0)
            udp.close()
            closed.close()
        }
    }

    // The first transport's server port is closed; the second is the local SOCKS server.
    private val profile = ConnectProfile.parse("""{"data":{"service_id":7,"config_version":3,
        "transports":[
          {"id":"t1","kind":"vless","outbound":{"type":"vless","server_port":$closedPort,"uuid":"00000000-0000-4000-8000-000000000001"}},
          {"id":"t2","kind":"socks","outbound":{"type":"socks","server_port":$socksPort,"version":"5"}}],
        "entries":[{"id":"e1","ipv4":["127.0.0.1"],"transport_ids":["t1","t2"]}],
        "selection":{"stagger_ms":50,"attempt_timeout_ms":3000},
        "expected_exit":{"ipv4":["127.0.0.1"]},
        "checks":{"latency_url":"$web/generate_204","exit_ip_url":"$web/ip","speed_url":"$web/speed"}}}""")

    /**
     * The cast throws if the text is not a JSON object.
     */
    private fun hop(json: String) = configJson.parseToJsonElement(json) as JsonObject
    /**
     * Both hops point at the same mixed inbound, which accepts SOCKS and HTTP proxy traffic alike.
     */
    private val hops = listOf(
        HopSpec("a", hop("""{"type":"socks","server":"127.0.0.1","server_port":$socksPort}""")),
        HopSpec("b", hop("""{"type":"http","server":"127.0.0.1","server_port":$socksPort}""")),
    )

    // Built as the app builds it (003 LiveCore).
    private val runner = SingBoxRunner(singBox, Files.createTempDirectory("work").toFile())
    private val engine = ConnectEngine(
        SingBoxCoreRunner(runner), JvmCoreNet(platform.trustedCertificates, platform.nodeDns), platform,
        coreLog = runner.log, stopNow = { runner.stop() },
    )
    private val events = ConcurrentLinkedQueue<CoreEvent>()

    // The core process the engine started in [dir], if one is alive.
    private fun core(dir: File = runner.workDir): ProcessHandle? = ProcessHandle.current().descendants()
        .filter { p -> p.isAlive && p.info().arguments().orElse(emptyArray()).any { it.startsWith(dir.path) } }
        .findFirst().orElse(null)

    /**
     * Unconfined runs the collector on the emitting thread, so events land in the queue without
     * waiting for a dispatcher.
     */
    private fun CoroutineScope.collect() =
        launch(Dispatchers.Unconfined) { engine.events.collect { events += it } }

    // No core outlives its test, even a failed one.
    @AfterEach
    fun closeEngine() = engine.close()

    @Test
    fun connectsThroughTheSecondRouteAndAnswersWhileUp() = runBlocking {
        val job = collect()
        val report = engine.connectService(ServiceRequest(profile))

        assertEquals("connected", report.result, report.toString())
        // t1 hits the refusing port and t2 reaches the local SOCKS server, giving one refusal and
        // then a success.
        assertEquals(listOf("refused" to "NM-2102", "ok" to null), report.attempts.map { it.result to it.errorCode })
        assertTrue(report.attempts[0].coreError!!.message.contains("connection refused"))
        // One failed attempt before the success turns select_entry into a warning with the success
        // note code.
        assertEquals("warn" to "NM-2106", report.steps.first { it.step == "select_entry" }.let { it.result to it.errorCode })
        assertEquals("t2", report.inUse?.transportId)
        // The measured ms is copied from the report, so only the addresses and the match flag are
        // compared.
        assertEquals(ExitReport(listOf("127.0.0.1"), "127.0.0.1", true, report.exit?.ms), report.exit)
        val info = assertNotNull(engine.connected)
        assertEquals(info, assertIs<CoreStatus.Connected>(engine.status.value).info)
        assertTrue(events.any { it is CoreEvent.Fallback && it.to.transportId == "t2" })
        // Traffic through the local port reaches the local HTTP server.
        assertEquals(204, JvmCoreNet().fetch(NetRequest("$web/through", 3000, engine.localProxy)).status)
        assertTrue("/through" in hits)

        assertTrue(engine.healthCheck().ok)
        assertEquals("ok", engine.testSite("$web/site").result)
        assertNotNull(engine.speedTest("$web/speed"))
        val (up, down) = assertNotNull(engine.totals())
        // At least the 200_000-byte /speed body passed through, so the download total must reach
        // it.
        assertTrue(up > 0 && down >= 200_000, "$up/$down")
        assertTrue(engine.coreLog().first.any { it.kind == "error" && "connection refused" in it.message })

        assertTrue(assertNotNull(engine.setMode(RoutingMode.GLOBAL)).connected)
        assertEquals("auto_reconnect", assertNotNull(engine.reconnect()).trigger)
        // Two Reconnected events are expected once both the mode change and the reconnect have
        // run.
        assertEquals(2, events.count { it is CoreEvent.Reconnected })
        // The process handle is taken before disconnect so that its death can be checked
        // afterwards.
        val pid = assertNotNull(core())
        engine.disconnect()
        assertEquals(CoreStatus.Idle, engine.status.value)
        assertTrue(!pid.isAlive && core() == null)
        job.cancel()
    }

    @Test
    fun aDeadCoreIsSeenAndATakenPortIsRetriedOnce() = runBlocking {
        val job = collect()
        assertTrue(engine.connectService(ServiceRequest(profile)).connected)
        val port = engine.localProxy!!.port
        // Killing the core from outside must show up as a CoreExited event with reason
        // KilledBySystem.
        assertNotNull(core()).destroyForcibly()
        val exited = withTimeout(5000) {
            // Polls every 20 ms and gives up after 5 s through withTimeout.
            while (events.none { it is CoreEvent.CoreExited }) kotlinx.coroutines.delay(20)
            events.first { it is CoreEvent.CoreExited } as CoreEvent.CoreExited
        }
        assertEquals(CoreExit.Reason.KilledBySystem, exited.reason, exited.toString())
        assertNull(engine.connected)
        // The next start reuses the cached ports; one of them is now taken.
        ServerSocket(port, 1, java.net.InetAddress.getLoopbackAddress()).use {
            val again = engine.connectService(ServiceRequest(profile))
            assertTrue(again.connected, again.toString())
            // The engine must notice the taken port and come up on a different one.
            assertNotEquals(port, engine.localProxy!!.port)
        }
        job.cancel()
    }

    @Test
    fun connectsAChainOfTwoHops() = runBlocking {
        val r = engine.connectHops(HopsRequest("chain", hops, latencyUrl = "$web/generate_204",
            exitIpUrl = "$web/ip", expectedExit = listOf("127.0.0.1")))
        assertEquals("connected", r.result, r.toString())
        // Both hops must have a successful attempt.
        assertEquals(2, r.attempts.count { it.ok })
        val info = assertNotNull(engine.connected)
        assertTrue(info.exitVerified)
        assertEquals(2, info.hopLatencies.size)
        engine.disconnect()
    }

    @Test
    fun checksWithoutConnecting() = runBlocking {
        val dir = Files.createTempDirectory("check").toFile()
        // The checker gets its own directory, so core(dir) only matches processes it started.
        val checker = CoreChecker(singBox, dir, platform)
        val s = checker.checkService(profile, options = CheckOptions(speedUrl = "$web/speed",
            udp = UdpProbe("127.0.0.1", udp.localPort)))
        // Combos are in transport order: t1 fails at the refusing port and t2 works.
        assertEquals(listOf(false, true), s.combos.map { it.second.ok })
        assertEquals("t2", s.best?.transportId)
        assertEquals("127.0.0.1", s.exitIp)
        assertEquals(true, s.exitMatches)
        assertNotNull(s.downloadMbps)
        assertEquals(true, s.udpOk)

        // udp = null leaves out the UDP probe for the hop check.
        val h = checker.checkHops(hops, "$web/generate_204", CheckOptions(exitIpUrl = "$web/ip", udp = null))
        assertTrue(h.usable, h.toString())
        assertEquals("127.0.0.1", h.exitIp)

        val dead = HopSpec("x", hop("""{"type":"trojan","server":"127.0.0.1","server_port":$closedPort,"password":"p"}"""))
        // A latency comes back for the working hop and null for the one aimed at the refusing
        // port.
        val ms = checker.latencies(listOf(hops[0], dead), "$web/generate_204")
        assertNotNull(ms[0])
        assertNull(ms[1])
        // No checker core is left running once the checks return.
        assertNull(core(dir))
    }
}
