/*
 * Tests ConfigRepository and the connection on an AppGraph built the way the desktop program
 * builds it, each graph on this test's own data directory. graph() starts the stubs/api-server
 * process only for the live flavor, and only once per test. It makes prepareVpn always consent and
 * sets account 1001. Every process, server, scope and FakeWeb registers a cleanup in closing,
 * which tearDown runs newest first. FakeWeb serves the core's HTTPS check locally with a
 * certificate generated at startup. The relay test hands that certificate to the core through
 * PlatformOptions.trustedCertificates.
 */
package com.calvovex.client.feature.config

import com.calvovex.client.AppFlavor
import com.calvovex.client.AppGraph
import com.calvovex.client.LiveFlavor
import com.calvovex.client.core.engine.ConnectTarget
import com.calvovex.client.core.engine.EngineState
import com.calvovex.client.core.engine.FakeConnectionEngine
import com.calvovex.client.core.engine.LiveCore
import com.calvovex.client.demo.demoFlavor
import com.calvovex.client.desktop.DesktopHost
import com.calvovex.client.desktop.diag.DesktopCollector
import com.calvovex.client.desktop.os.DesktopOs
import com.calvovex.client.desktop.os.QuietDesktopOs
import com.calvovex.client.desktop.sys.DesktopPaths
import com.calvovex.client.engine.CoreChecker
import com.calvovex.client.engine.config.PlatformOptions
import com.calvovex.client.engine.runner.SingBoxRunner
import com.calvovex.client.feature.config.data.ConfigRepository
import com.calvovex.client.feature.config.data.DemoSubscriptions
import com.calvovex.client.feature.config.data.HopRef
import com.calvovex.client.feature.config.data.ImportCount
import com.calvovex.client.feature.config.data.autoStopped
import com.calvovex.client.feature.config.data.used
import com.calvovex.client.importer.Importer
import com.calvovex.client.importer.subscription.FetchOutcome
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.InputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import kotlin.concurrent.thread
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

/**
 * The repository root comes from calvovex.repo, falling back to the parent of the working
 * directory; the stub scripts are resolved against it.
 */
private val root = File(System.getProperty("calvovex.repo") ?: "..").absoluteFile
private val singBox = File(root, "stubs/sing-box")
private val loopback: String = InetAddress.getLoopbackAddress().hostAddress

/** The config feature on the graph as the desktop program builds it, on a data dir of its own. */
class ConfigFeatureTest {
    private val dir = Files.createTempDirectory("config").toFile()
    private val os = object : DesktopOs by QuietDesktopOs(DesktopOs.current) {
        override fun paths() = DesktopPaths(singBox, null, null, dir)
    }
    /**
     * Cleanup actions in registration order; tearDown runs them reversed.
     */
    private val closing = mutableListOf<() -> Unit>()

    @AfterTest
    fun tearDown() {
        // runCatching keeps one failing cleanup from skipping the rest.
        closing.reversed().forEach { runCatching(it) }
        System.clearProperty("calvovex.api")
        dir.deleteRecursively()
    }

    /**
     * With out given, stdout and stderr both go to that file. Otherwise stderr is dropped and
     * stdout stays readable, which graph() uses to read the server's address line.
     */
    private fun start(vararg cmd: String, out: File? = null): Process =
        ProcessBuilder(*cmd).directory(root).redirectErrorStream(out != null)
            .apply { if (out != null) redirectOutput(out) else redirectError(ProcessBuilder.Redirect.DISCARD) }
            .start().also { p -> closing += { p.destroy(); p.waitFor() } }

    /** A signed-in graph: the live one runs the sing-box stand-in and calls the API stand-in. */
    private fun graph(platform: PlatformOptions = PlatformOptions(), flavor: AppFlavor? = null): AppGraph {
        // The property survives until tearDown, so a second graph() in the same test reuses the
        // running server instead of starting another.
        if (flavor == null && System.getProperty("calvovex.api") == null) {
            val api = start("python3", "stubs/api-server", "--port", "0", "--data", "stubs/api-server.json")
            System.setProperty("calvovex.api", api.inputStream.bufferedReader().readLine().substringAfter("listening on ").trim())
        }
        val host = DesktopHost(os)
        // The helper's consent is the desktop's to ask; here it is given.
        val f = flavor ?: object : LiveFlavor(null, {
            LiveCore(SingBoxRunner(singBox, File(dir, "core")), platform, CoreChecker(singBox, File(dir, "check"), platform))
        }) {
            // Consent is granted without asking, so connect never waits on a prompt.
            override suspend fun prepareVpn(g: AppGraph) = true
        }
        return AppGraph(host, f, DesktopCollector(host, host.netProbe)).also { g ->
            closing += { g.scope.cancel() }
            // Account 1001 selects the data the repository loads; the demo test reloads it under
            // the same id.
            g.accountStore.setAccount("1001")
        }
    }

    /**
     * awaitLoaded must report true, or the test fails here.
     */
    private suspend fun loaded(g: AppGraph) = ConfigRepository(g).also { assertTrue(it.awaitLoaded()) }

    @Test
    fun importedLinksAreThereAfterARestart(): Unit = runBlocking {
        val g = graph()
        val repo = loaded(g)
        val links = Importer.parse(
            "trojan://pw-1@hk1.example.test:443?sni=hk1.example.test#HK\n" +
                "vless://0f4c8a2e-6b1d-4e3a-9c7f-2a5b8d1e3f60@jp1.example.test:443?security=tls&sni=jp1.example.test#JP\n",
        )
        assertEquals(ImportCount(2, 0), repo.importNodes(links.nodes.map { it.node }))
        // Cancelling the first graph's scope ends it. The second graph then reads only what was
        // persisted in dir.
        g.scope.cancel()

        val again = loaded(graph())
        assertEquals(listOf("HK", "JP"), again.nodes.value.map { it.name })
        assertEquals(repo.nodes.value, again.nodes.value)
        // The stored node must still resolve to an outbound whose server is the link's host.
        assertEquals("hk1.example.test", again.proxy(again.nodes.value.first())?.server)
    }

    @Test
    fun aSubscriptionIsAddedRefreshedAndItsFailureKept(): Unit = runBlocking {
        // The handler reads body on every request, so changing it changes the next response; null
        // makes it answer 404.
        var body: String? = clash("A", "B")
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/sub") { ex ->
            val b = body?.toByteArray()
            if (b == null) ex.sendResponseHeaders(404, -1) else {
                // Used is upload plus download: 100 + 200 = 300, the value asserted below.
                ex.responseHeaders.add("subscription-userinfo", "upload=100; download=200; total=1000; expire=1893456000")
                ex.sendResponseHeaders(200, b.size.toLong())
                ex.responseBody.write(b)
            }
            ex.close()
        }
        server.start()
        closing += { server.stop(0) }
        val url = "http://$loopback:${server.address.port}/sub"
        val repo = loaded(graph())

        // fetch must succeed, and its result is what addSubscription stores, so the URL is fetched
        // once here.
        val id = repo.addSubscription(url, "Local", 24, assertIs<FetchOutcome.Success>(repo.fetch(url)))
        val sub = repo.subs.value.single()
        assertEquals(listOf("A", "B"), repo.subNodes(id).map { it.name })
        assertEquals(300L, sub.used)
        assertEquals(1000L, sub.total)
        assertEquals(1893456000L, sub.expire)
        val a = repo.subNodes(id).first().id

        body = clash("A", "B", "C")
        assertNull(repo.refresh(id))
        assertEquals(listOf("A", "B", "C"), repo.subNodes(id).map { it.name })
        // Refreshing keeps the id of a node that is still present.
        assertEquals(a, repo.subNodes(id).first().id)

        body = null
        // refresh returns null on success and an error on failure. A failed refresh records the
        // error, the HTTP status and the failure count, and keeps the previous three nodes.
        val error = assertNotNull(repo.refresh(id))
        val failed = repo.subs.value.single()
        assertEquals(error, failed.lastError)
        assertEquals(404, failed.lastHttpStatus)
        assertEquals(1, failed.failures)
        assertEquals(3, repo.subNodes(id).size)
    }

    @Test
    fun anImportedNodeConnectsThroughTheConnectionAndRelays(): Unit = runBlocking {
        val web = FakeWeb().also { closing += it::close }
        // The node: a second stand-in with a plain mixed inbound; it takes the core's check
        // address to the fake web, everything else straight out.
        val relayPort = ServerSocket(0).use { it.localPort }
        val relayDir = File(dir, "relay").apply { mkdirs() }
        // The relay sends only the check host's domain to FakeWeb as an HTTP proxy; everything
        // else goes direct.
        File(relayDir, "config.json").writeText(
            """{"log":{"level":"info"},"inbounds":[{"type":"mixed","tag":"in","listen":"$loopback","listen_port":$relayPort}],
              |"outbounds":[{"type":"direct","tag":"direct"},{"type":"http","tag":"web","server":"$loopback","server_port":${web.port}}],
              |"route":{"rules":[{"domain":["www.gstatic.com"],"outbound":"web"}],"final":"direct"}}""".trimMargin(),
        )
        val relayLog = File(relayDir, "out.log")
        start(singBox.path, "run", "-c", File(relayDir, "config.json").path, "-D", relayDir.path, out = relayLog)
        // Polls every 50 ms until the relay accepts a connection, giving up after 10 s.
        withTimeout(10_000) { while (runCatching { Socket(loopback, relayPort).close() }.isFailure) kotlinx.coroutines.delay(50) }

        // Trusting FakeWeb's certificate lets the core's TLS check through the relay succeed.
        val g = graph(PlatformOptions(trustedCertificates = listOf(web.pem)))
        val repo = loaded(g)
        g.configFeature = ConfigFeatureImpl(g, repo)
        repo.importNodes(Importer.parse("socks5://$loopback:$relayPort#relay").nodes.map { it.node })
        val target = ConnectTarget.Imported(repo.nodes.value.single().id)

        g.connection.connect(target)
        // Waits for whichever comes first, Connected or Failed. The state is put into the
        // assertion message so a failure shows why.
        val on = withTimeout(60_000) { g.connection.state.first { it is EngineState.Connected || it is EngineState.Failed } }
        assertEquals(target, assertIs<EngineState.Connected>(on, "$on").target)
        // The relay log proves the check went through the relay to FakeWeb.
        assertTrue("outbound/http[web]: outbound connection to www.gstatic.com:443" in relayLog.readText())

        g.connection.disconnect()
        withTimeout(10_000) { g.connection.state.first { it == EngineState.Idle } }
    }

    @Test
    fun theDemoSeedsItsSubscriptionsAndChainOnce(): Unit = runBlocking {
        // With a flavor given, graph() starts no API server.
        val g = graph(flavor = demoFlavor)
        val repo = loaded(g)
        val (lumen, xingqiao) = repo.subs.value
        assertEquals(DemoSubscriptions.LUMEN_URL, lumen.url)
        assertEquals(12, repo.subNodes(lumen.id).size)
        assertEquals(412, lumen.ruleCount)
        assertTrue(xingqiao.autoStopped)
        val chain = repo.chains.value.single()
        assertEquals(HopRef.Service("42816"), chain.hops.last())
        // In the demo flavor the engine is a FakeConnectionEngine, with fixed latencies per host.
        assertEquals(46, (g.engine as FakeConnectionEngine).latencyOverrides["jp01.lumen.example"])

        // Seeded once: what the user removes stays removed.
        repo.deleteChain(chain.id)
        // Reloading the account must not seed the deleted chain again.
        repo.load("1001", false)
        assertEquals(emptyList(), repo.chains.value)
    }

    /**
     * Builds a Clash YAML proxy list. For example, clash("A") yields one trojan entry named A with
     * server and SNI a.example.test.
     */
    private fun clash(vararg names: String) = "proxies:\n" + names.joinToString("") {
        "  - {name: $it, type: trojan, server: ${it.lowercase()}.example.test, port: 443, password: p-$it, sni: ${it.lowercase()}.example.test}\n"
    }
}

/**
 * The check address the core's probe fetches (https://www.gstatic.com/generate_204), played on this
 * machine: an HTTP proxy that takes CONNECT and answers 204 over TLS, with a certificate made here.
 */
private class FakeWeb : AutoCloseable {
    /**
     * Listens on loopback only, on a free port, with a backlog of 50.
     */
    private val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    val port = server.localPort
    val pem: String

    init {
        // The temp file is deleted so keytool creates the keystore fresh at that path;
        // deleteOnExit removes it later.
        val ks = File.createTempFile("web", ".p12").apply { delete(); deleteOnExit() }
        // Runs keytool against that keystore and returns its stdout once the process has exited.
        fun keytool(vararg args: String) = ProcessBuilder(File(System.getProperty("java.home"), "bin/keytool").path, *args,
            "-keystore", ks.path, "-storepass", "secret-1").redirectError(ProcessBuilder.Redirect.DISCARD).start()
            .let { p -> p.inputStream.readBytes().decodeToString().also { p.waitFor() } }
        // An EC key valid for 2 days, whose CN and SAN name the check host so that hostname
        // verification matches.
        keytool("-genkeypair", "-alias", "web", "-keyalg", "EC", "-storetype", "PKCS12", "-validity", "2",
            "-dname", "CN=www.gstatic.com", "-ext", "SAN=dns:www.gstatic.com")
        // With -rfc the exported certificate is PEM text on stdout, which becomes pem.
        pem = keytool("-exportcert", "-rfc", "-alias", "web")
        val keys = KeyManagerFactory.getInstance("PKIX")
            .apply { init(KeyStore.getInstance(ks, "secret-1".toCharArray()), "secret-1".toCharArray()) }
        val tls = SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }.socketFactory
        // The accept loop ends when accept throws, which close() causes.
        thread(isDaemon = true) {
            while (true) {
                val s = runCatching { server.accept() }.getOrNull() ?: break
                // Each connection gets its own daemon thread, and any I/O error just drops that
                // connection.
                thread(isDaemon = true) {
                    runCatching {
                        s.use {
                            // Consumes the CONNECT request head, then confirms the tunnel in plain
                            // HTTP before switching the same socket to TLS as the server side.
                            head(s.getInputStream())
                            s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".toByteArray())
                            (tls.createSocket(s, InputStream.nullInputStream(), true) as SSLSocket).use { t ->
                                head(t.inputStream)
                                // Inside the TLS tunnel, reads the request head and answers 204
                                // with an empty body, then closes.
                                t.outputStream.write("HTTP/1.1 204 No Content\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".toByteArray())
                                t.outputStream.flush()
                            }
                        }
                    }
                }
            }
        }
    }

    /** Reads up to the blank line that ends a request head. */
    private fun head(i: InputStream) {
        var last = 0
        // Keeps the last four bytes in one Int; the shift drops the oldest byte. For example,
        // after "\r\n\r\n" the value is 0x0D0A0D0A and the loop stops. End of stream returns
        // early.
        while (last != 0x0D0A0D0A) last = (last shl 8) or (i.read().takeIf { it >= 0 } ?: return)
    }

    /**
     * Closing the server socket makes accept throw, which ends the accept loop.
     */
    override fun close() = server.close()
}
