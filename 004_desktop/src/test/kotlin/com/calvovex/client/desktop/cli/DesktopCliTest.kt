package com.calvovex.client.desktop.cli

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.URI
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.jupiter.api.io.TempDir

/** The CLI run as a user runs it (its own JVM, through main), against the helper and sing-box stand-ins. */
class DesktopCliTest {
    @TempDir lateinit var tmp: Path
    private val repo = File(System.getProperty("calvovex.repo"))
    /**
     * A getter rather than a stored value, because tmp is injected only after construction and
     * reading it in an initializer would throw.
     */
    private val sock get() = tmp.resolve("h.sock").toString()
    private lateinit var helper: Process
    private lateinit var http: HttpServer

    @BeforeTest
    fun start() {
        // The check URLs and the route's server: a small HTTP server on loopback.
        http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                val body = when (ex.requestURI.path) { "/ip" -> "127.0.0.1\n"; else -> "hello ${ex.requestURI.path}\n" }.toByteArray()
                // The body length is known in advance, so it is sent as Content-Length and the
                // stream is closed by use.
                ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) }
            }
            start()
        }
        // Helper stdout and stderr are merged into helper.log in the temp directory.
        helper = ProcessBuilder("python3", File(repo, "stubs/calvovex-helper").path, "--socket", sock)
            .redirectErrorStream(true).redirectOutput(tmp.resolve("helper.log").toFile()).start()
        // The socket file's existence counts as readiness. After 10 s the test goes on anyway, and
        // a missing helper then shows up as CLI failures.
        val deadline = System.currentTimeMillis() + 10_000
        while (!File(sock).exists() && System.currentTimeMillis() < deadline) Thread.sleep(50)
    }

    @AfterTest
    fun stop() {
        // Waits at most 5 s for the helper to exit.
        helper.destroy(); helper.waitFor(5, TimeUnit.SECONDS)
        http.stop(0)
    }

    /**
     * The JVM and classpath match the test's own, so the CLI runs the classes under test. --socket
     * always comes after the caller's arguments.
     */
    private fun cliProcess(vararg args: String): Process =
        ProcessBuilder(listOf(File(System.getProperty("java.home"), "bin/java").path, "-cp", System.getProperty("java.class.path"),
            "com.calvovex.client.desktop.cli.DesktopCliKt") + args + listOf("--socket", sock))
            .redirectError(tmp.resolve("cli.err").toFile())
            .apply { environment()["XDG_DATA_HOME"] = tmp.resolve("data").toString() }
            .start()

    /** Exit code and stdout of one CLI run. */
    private fun cli(vararg args: String): Pair<Int, String> {
        val p = cliProcess(*args)
        // Reading stdout to its end before waiting keeps the child from blocking on a full pipe.
        val out = p.inputStream.bufferedReader().readText()
        assertTrue(p.waitFor(60, TimeUnit.SECONDS))
        return p.exitValue() to out
    }

    private fun profile(port: Int): String = tmp.resolve("p-$port.json").toFile().apply {
        writeText("""{"service_id":1,"name":"本机","config_version":3,
            "transports":[{"id":"t1","kind":"shadowsocks","port":$port,"outbound":{"type":"shadowsocks","server":"127.0.0.1","server_port":$port,"method":"aes-128-gcm","password":"x"}}],
            "entries":[{"id":"e1","host":"127.0.0.1","ipv4":["127.0.0.1"],"transport_ids":["t1"]}],
            "expected_exit":{"ipv4":["127.0.0.1"]},
            "checks":{"exit_ip_url":"http://127.0.0.1:${http.address.port}/ip","latency_url":"http://127.0.0.1:${http.address.port}/generate_204"}}""")
    }.path

    @Test
    fun helloReportsReady() {
        val (code, out) = cli("hello")
        assertEquals(0, code)
        assertTrue(out.startsWith("READY helper 0.1.0-stub（协议 1"), out)
    }

    @Test
    fun statusPrintsTheHelpersJson() {
        val (code, out) = cli("status")
        assertEquals(0, code)
        // Status output is "STATUS " followed by the helper's JSON.
        val st = Json.parseToJsonElement(out.trim().removePrefix("STATUS ")).jsonObject
        assertEquals("idle", st["state"]!!.jsonPrimitive.content)
    }

    @Test
    fun connectOpensALocalPortThenDisconnects() {
        // Using the HTTP server's own port as the route port gives the stub core something that
        // accepts connections. --hold 2 keeps the connection up long enough for the request below.
        val p = cliProcess("connect", "--profile", profile(http.address.port), "--mode", "local", "--hold", "2",
            "--singbox", File(repo, "stubs/sing-box").path)
        val lines = p.inputStream.bufferedReader()
        // Skips the helper's progress lines; the first other line must carry the connection
        // result.
        val connected = generateSequence { lines.readLine() }.first { !it.startsWith("HELPER ") }
        assertTrue(connected.startsWith("CONNECTED "), connected)
        val result = Json.parseToJsonElement(connected.removePrefix("CONNECTED ")).jsonObject
        assertEquals("true", result["exit_matches"]!!.jsonPrimitive.content)
        // Traffic through the local port reaches the HTTP server.
        val proxy = Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", result["local_port"]!!.jsonPrimitive.int))
        val c = URI("http://127.0.0.1:${http.address.port}/through").toURL().openConnection(proxy) as HttpURLConnection
        assertEquals("hello /through", c.inputStream.bufferedReader().readText().trim())
        // Once the hold time ends, the next line reports the disconnect and the helper back at
        // idle.
        assertTrue(lines.readLine().startsWith("DISCONNECTED helper state=idle"))
        assertTrue(p.waitFor(30, TimeUnit.SECONDS))
        assertEquals(0, p.exitValue())
    }

    @Test
    fun connectWithADeadRouteFails() {
        // Binds and immediately closes a socket, leaving a port that was just free and that
        // nothing listens on now.
        val dead = java.net.ServerSocket(0).use { it.localPort }
        val (code, out) = cli("connect", "--profile", profile(dead), "--mode", "local", "--hold", "2",
            "--singbox", File(repo, "stubs/sing-box").path)
        assertEquals(2, code)
        // The second stdout line, index 1, must carry the failure JSON; exit code 2 marks the
        // failure.
        assertTrue(out.lines()[1].startsWith("FAILED {\"result\":\"failed\""), out)
    }

    @Test
    fun tunWithoutRouteIsAUsageError() {
        val (code, out) = cli("connect", "--profile", profile(http.address.port), "--mode", "tun")
        // Exit 64 with empty stdout: the usage message goes only to stderr and must name
        // --full-route.
        assertEquals(64, code)
        assertEquals("", out)
        assertTrue(tmp.resolve("cli.err").toFile().readText().contains("--full-route"))
    }

    @Test
    fun cleanupFindsNothingLeft() {
        assertEquals(0 to "CLEANUP 没有要收拾的\n", cli("cleanup"))
    }

    @Test
    fun uninstallListsWhatWentAway() {
        // Uninstall prints the removed paths as a JSON array, here only the helper socket.
        assertEquals(0 to "REMOVED [\"$sock\"]\n", cli("uninstall"))
    }

    @Test
    fun helloWithoutHelperIsNotRunning() {
        // Stops the helper and removes its socket, so hello finds no one listening.
        helper.destroy(); helper.waitFor(5, TimeUnit.SECONDS)
        File(sock).delete()
        val (code, out) = cli("hello")
        assertEquals(2, code)
        assertTrue(out.startsWith("NOT_RUNNING "), out)
    }

    @Test
    fun installOnLinuxIsLeftToThePackage() {
        assertEquals(2 to "FAILED 这个系统上后台服务由安装包装\n", cli("install"))
    }
}
