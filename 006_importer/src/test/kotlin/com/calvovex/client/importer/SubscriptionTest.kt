/*
 * Tests the subscription fetcher and URL check against a JDK HttpServer on loopback. The server
 * serves a fixed table of pages: a base64 node feed with metadata headers, a redirect, an HTML
 * page, a 404 and a 503. Results are checked for node names, the parsed header metadata, the
 * failure kind for each bad response, and the retry schedule. They are also checked for how
 * UrlCheck splits URLs found in free text into subscriptions and plain web pages.
 */
package com.calvovex.client.importer

import com.calvovex.client.importer.model.IssueCode
import com.calvovex.client.importer.subscription.FetchFailure
import com.calvovex.client.importer.subscription.FetchOutcome
import com.calvovex.client.importer.subscription.SubscriptionClient
import com.calvovex.client.importer.subscription.SubscriptionRetry
import com.calvovex.client.importer.subscription.SubscriptionUserInfo
import com.calvovex.client.importer.subscription.UrlCheck
import com.calvovex.client.importer.subscription.fetchBlocking
import com.calvovex.client.importer.text.TextCodec
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNull

class SubscriptionTest {
    /**
     * Two share links joined by a newline, then base64-encoded. The fetch test expects the node
     * names A and B in this order.
     */
    private val feed = TextCodec.encodeBase64("trojan://pw@t.example.com:443#A\nhy2://pw@h.example.com:443#B")

    /** Serves each path from a small table: status, headers, body. */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // Each path maps to a status, headers and body. The expire value in the userinfo header is
        // echoed in the fetch test's assert.
        val pages = mapOf(
            "/feed" to Triple(200, mapOf(
                "subscription-userinfo" to "upload=1; download=2; total=10; expire=1900000000",
                "profile-title" to "base64:" + TextCodec.encodeBase64("Lumen Net"),
                "profile-update-interval" to "12",
            ), feed),
            "/old" to Triple(302, mapOf("Location" to "/feed"), ""),
            "/page" to Triple(200, mapOf("Content-Type" to "text/html"), "<!DOCTYPE html><html><body>hi</body></html>"),
            "/gone" to Triple(404, emptyMap(), ""),
            "/boom" to Triple(503, emptyMap(), ""),
        )
        // Any path not in the table also gets a 404 with an empty body.
        createContext("/") { ex ->
            val (status, headers, body) = pages[ex.requestURI.path] ?: Triple(404, emptyMap(), "")
            headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
            val bytes = body.encodeToByteArray()
            // Passing -1 tells HttpExchange there is no body. Passing 0 would start a chunked
            // response instead.
            ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            // Closing the body stream ends the exchange.
            ex.responseBody.use { it.write(bytes) }
        }
        start()
    }
    /**
     * Port 0 made the OS pick a free port, so the real port is read back from the bound address.
     */
    private val base = "http://127.0.0.1:${server.address.port}"
    private val client = SubscriptionClient()

    @AfterTest
    fun stop() = server.stop(0)

    @Test
    fun fetchFollowsTheRedirectAndReadsBodyAndHeaders() {
        // /old answers 302 to /feed, so success here shows that the redirect was followed.
        val ok = assertIs<FetchOutcome.Success>(client.fetchBlocking("$base/old"))
        assertEquals(listOf("A", "B"), ok.result.nodes.map { it.node.name })
        assertEquals(SubscriptionUserInfo(1, 2, 10, 1_900_000_000), ok.meta.userInfo)
        // The "base64:" prefix on profile-title means the rest is decoded before use.
        assertEquals("Lumen Net", ok.meta.title)
        assertEquals(12, ok.meta.updateIntervalHours)
        // The feed is ASCII base64, so its character count equals the byte count the client
        // reports.
        assertEquals(feed.length, ok.bytes)
    }

    @Test
    fun httpErrorsMapToTheirFailureAndRetriesBackOff() {
        // /page returns 200 but with an HTML body, so it must still count as a failure, WEB_PAGE.
        for ((path, kind) in listOf("/gone" to FetchFailure.NOT_FOUND, "/boom" to FetchFailure.SERVER_ERROR, "/page" to FetchFailure.WEB_PAGE)) {
            assertEquals(kind, assertIs<FetchOutcome.Failure>(client.fetchBlocking(base + path)).kind, path)
        }
        // A non-HTTP scheme is refused as BAD_URL. This server never sees it.
        assertEquals(FetchFailure.BAD_URL, (client.fetchBlocking("ftp://x") as FetchOutcome.Failure).kind)
        // Attempts 1 and 2 wait 5 and 30 minutes. Attempt 3 gets null, meaning no further retry.
        assertEquals(listOf(5, 30, null), (1..3).map { SubscriptionRetry.nextDelayMinutes(it) })
    }

    @Test
    fun urlCheckTurnsAWebUrlThatServesNodesIntoASubscription() {
        // The URLs are embedded in non-ASCII text, and the extraction must return them in order of
        // appearance.
        val r = Importer.parse("看这个 $base/feed 还有 $base/page")
        val urls = UrlCheck.urls(r)
        assertEquals(listOf("$base/feed", "$base/page"), urls)
        // Each URL's fetch outcome is keyed by that URL, which is how UrlCheck links results back
        // to the parsed text.
        val checked = UrlCheck.apply(r, urls.associateWith { client.fetchBlocking(it) })
        // The feed URL is upgraded to a subscription. The HTML page is only flagged as a web URL.
        assertEquals(listOf(IssueCode.SUBSCRIPTION_URL, IssueCode.WEB_URL), checked.issues.map { it.code })
        assertEquals(listOf("$base/feed"), checked.subscriptionUrls)
        // The WEB_URL issue carries no URL, and the test relies on that.
        assertNull(checked.issues[1].url)
    }
}
