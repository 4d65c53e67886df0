/*
 * Tests JvmCoreNet against a local HttpServer and against name resolution of localhost. By default
 * a redirect is returned untouched, and it is followed once when allowed.
 */
package com.calvovex.client.engine

import com.calvovex.client.engine.net.JvmCoreNet
import com.calvovex.client.engine.net.NetRequest
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

class JvmCoreNetTest {
    @Test
    fun fetchFollowsOneRedirectAndReadsTheBody() = runBlocking {
        // Port 0 lets the system pick a free port, which is read back for the URL.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            if (ex.requestURI.path == "/old") {
                ex.responseHeaders.add("Location", "/ip")
                // A length of -1 sends the 302 with no body.
                ex.sendResponseHeaders(302, -1)
            } else {
                val body = "10.20.30.40\n".toByteArray()
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.write(body)
            }
            ex.close()
        }
        server.start()
        try {
            val url = "http://127.0.0.1:${server.address.port}/old"
            val net = JvmCoreNet()
            // Without maxRedirects, the 302 itself comes back as the result.
            assertEquals(302, net.fetch(NetRequest(url, 3_000)).status)
            val r = net.fetch(NetRequest(url, 3_000, maxRedirects = 1))
            assertEquals(200, r.status)
            assertEquals("10.20.30.40\n", r.text())
            // Eleven characters plus the newline make 12 bytes.
            assertEquals(12L, r.bodyBytes)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun localhostResolvesToALoopbackAddress() = runBlocking {
        val r = JvmCoreNet().resolveAll(listOf("localhost")).getValue("localhost")
        assertTrue(r.ok)
        // Either loopback form is accepted, with IPv6 in full or short form.
        assertTrue(r.addresses.any { it == "127.0.0.1" || it == "0:0:0:0:0:0:0:1" || it == "::1" }, r.addresses.toString())
    }
}
