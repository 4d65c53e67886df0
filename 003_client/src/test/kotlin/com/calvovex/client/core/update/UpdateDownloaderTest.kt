/*
 * Tests UpdateDownloader and UpdateFlow. The first test serves a 300000-byte body from a local
 * HttpServer that cuts the first response after 100000 bytes. The downloader must then resume with
 * a Range request, and UpdateVerifier checks the file's SHA-256. The second test gives UpdateFlow
 * a fake download that hangs until cancelled and then cleans up slowly. It checks that a start
 * right after cancel never runs two downloads at once.
 */
package com.calvovex.client.core.update

import com.calvovex.client.core.api.contract.AppUpdate
import com.calvovex.client.platform.FileDownloadStorage
import com.calvovex.client.platform.UrlDownloadChannel
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.nio.file.Files
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs

class UpdateDownloaderTest {
    /**
     * Fixed content lets the test compute the expected SHA-256 before the server sends anything.
     */
    private val body = ByteArray(300_000) { (it * 31 % 251).toByte() }

    @Test
    fun resumesAfterACutAndRefusesAWrongHash() = runBlocking {
        val ranges = mutableListOf<String?>()
        // Port 0 lets the system pick a free port, which is read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/app.bin") { ex ->
            val range = ex.requestHeaders.getFirst("Range").also { ranges += it }
            ex.responseHeaders.add("ETag", "\"v1\"")
            if (range == null) {
                // Promises the whole file, sends a third of it, then drops the connection.
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.write(body, 0, 100_000)
                ex.responseBody.flush()
                ex.close()
            } else {
                // Expects an open range such as bytes=100000-, where from is the first byte to
                // send.
                val from = range.removePrefix("bytes=").removeSuffix("-").toInt()
                ex.responseHeaders.add("Content-Range", "bytes $from-${body.size - 1}/${body.size}")
                // Status 206 with the remaining length: for from 100000 that is 200000 bytes.
                ex.sendResponseHeaders(206, (body.size - from).toLong())
                ex.responseBody.use { it.write(body, from, body.size - from) }
            }
        }
        server.start()
        try {
            // Lower-case hex with two digits per byte, giving 64 characters for SHA-256.
            val sha = MessageDigest.getInstance("SHA-256").digest(body).joinToString("") { "%02x".format(it) }
            val release = UpdateRules.release(
                AppUpdate("1.0.1", 2, 1, false, "http://127.0.0.1:${server.address.port}/app.bin", sha, body.size.toLong()),
            )!!
            val storage = FileDownloadStorage(Files.createTempDirectory("update").toFile(), "bin")
            // The channel is given an empty header map.
            val done = UpdateDownloader(listOf(UrlDownloadChannel { emptyMap() }), storage, Dispatchers.IO).download(release)
            val file = assertIs<DownloadResult.Done>(done).file
            // Exactly two requests: the first without Range, the second resuming at byte 100000,
            // where the cut fell.
            assertEquals(listOf(null, "bytes=100000-"), ranges)
            assertEquals(VerifyResult.Ok, UpdateVerifier.verify(file, release, null))
            // A different hash of the same length must give HashMismatch for the same file.
            assertEquals(VerifyResult.HashMismatch, UpdateVerifier.verify(file, release.copy(sha256 = "0".repeat(64)), null))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun aStartRightAfterCancelWaitsForTheCancelledDownload() = runBlocking {
        val scope = CoroutineScope(Dispatchers.Default)
        val running = AtomicInteger()
        val most = AtomicInteger()
        val installer = object : InstallPort {
            override fun canInstall() = true
            override fun openInstallSettings() = false
            override suspend fun install(path: String) = InstallOutcome.Simulated
        }
        // Each download hangs until cancelled, then takes a while to clean up.
        val flow = UpdateFlow(scope, Dispatchers.IO, { _, _ ->
            most.accumulateAndGet(running.incrementAndGet(), ::maxOf)
            // The 300 ms cleanup runs in NonCancellable so cancellation cannot cut it short, and
            // the download stays counted as running until it ends.
            try { awaitCancellation() } finally { withContext(NonCancellable) { delay(300) }; running.decrementAndGet() }
        }, { _, _ -> VerifyResult.Ok }, installer)
        val release = Release(2, "1.0.1", "http://127.0.0.1/app.bin", null, null)
        flow.start(release)
        // Waits until the first download is really under way before cancelling it.
        withTimeout(5_000) { flow.step.first { it is UpdateStep.Downloading } }
        flow.cancel()
        flow.start(release)
        // 800 ms covers the 300 ms cleanup and leaves time for the restarted download to begin.
        delay(800)
        assertEquals(UpdateStep.Downloading(null), flow.step.value)
        // A peak of one means the second download started only after the first had finished
        // cleaning up.
        assertEquals(1, most.get())
        scope.cancel()
    }
}
