package com.calvovex.client.engine.net

import com.calvovex.client.engine.engineJson
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/** [ClashClient] over the Clash REST API, driven by a [Send] transport. Request failures degrade to `null`, `false` or [ClashDelay.Failed]. */
class HttpClashClient(
    override val port: Int,
    private val secret: String,
    private val send: Send,
    private val host: String = LOOPBACK,
) : ClashClient {

    /**
     * Transport supplied by the caller: it performs one HTTP exchange and returns the status code
     * with the raw response body, so tests or other stacks can replace the network layer.
     */
    fun interface Send {
        suspend fun send(
            method: String,
            url: String,
            headers: Map<String, String>,
            body: ByteArray?,
            connectTimeoutMs: Int,
            readTimeoutMs: Int,
        ): Pair<Int, ByteArray>
    }

    /**
     * The same timeout serves as both connect and read timeout; a non-200 status, a non-object
     * body or a missing "version" field all yield null.
     */
    override suspend fun version(timeoutMs: Int): String? = quiet {
        val (code, b) = call("GET", "/version", timeoutMs, timeoutMs)
        if (code != 200) null else obj(b)?.get("version")?.jsonPrimitive?.contentOrNull
    }

    /**
     * Only IOException is caught here, not through quiet, so other exceptions reach the caller.
     * The timeout sent to the server is clamped to 1..32000 ms, while the read timeout is the
     * unclamped value plus 2000 ms; for 5000 that gives timeout=5000 and a 7000 ms read.
     */
    override suspend fun delay(tag: String, url: String, timeoutMs: Long): ClashDelay = try {
        val q = "url=${percentEncode(url)}&timeout=${timeoutMs.coerceIn(1, 32_000)}"
        val (code, b) = call("GET", "/proxies/${percentEncode(tag)}/delay?$q", 1_000, (timeoutMs + 2_000).toInt())
        when (code) {
            // A 200 reply without a numeric "delay" still counts as a failure, carrying the first
            // 200 characters of the body.
            200 -> obj(b)?.get("delay")?.jsonPrimitive?.longOrNull?.let { ClashDelay.Ok(it) }
                ?: ClashDelay.Failed(b.take(200))
            504 -> ClashDelay.Timeout
            else -> ClashDelay.Failed("HTTP $code ${b.take(200)}")
        }
    } catch (e: IOException) { ClashDelay.Failed(e.toString()) }

    override suspend fun select(group: String, tag: String): Boolean = quiet {
        // The tag goes through the JSON encoder so quotes and backslashes are escaped: a tag a"b
        // becomes {"name":"a\"b"}.
        val body = """{"name":${engineJson.encodeToString(JsonPrimitive.serializer(), JsonPrimitive(tag))}}"""
        val (code, _) = call("PUT", "/proxies/${percentEncode(group)}", 1_000, 3_000, body)
        code == 204 || code == 200
    } ?: false

    override suspend fun selected(group: String): String? = quiet {
        val (code, b) = call("GET", "/proxies/${percentEncode(group)}", 1_000, 3_000)
        if (code == 200) obj(b)?.get("now")?.jsonPrimitive?.contentOrNull else null
    }

    /**
     * A missing or non-numeric total counts as 0, but a body that is not a JSON object yields
     * null.
     */
    override suspend fun totals(): Pair<Long, Long>? = quiet {
        val (code, b) = call("GET", "/connections", 1_000, 3_000)
        if (code != 200) null else obj(b)?.let {
            val up = it["uploadTotal"]?.jsonPrimitive?.longOrNull ?: 0
            val down = it["downloadTotal"]?.jsonPrimitive?.longOrNull ?: 0
            up to down
        }
    }

    override suspend fun closeConnections(): Boolean = quiet {
        val (code, _) = call("DELETE", "/connections", 1_000, 3_000)
        code in 200..299
    } ?: false

    /**
     * Callers pass paths whose tag and group parts are already percent-encoded. The bearer header
     * is always sent, and Content-Type only when a body is present.
     */
    private suspend fun call(method: String, path: String, connectMs: Int, readMs: Int, body: String? = null): Pair<Int, String> {
        val headers = buildMap {
            put("Authorization", "Bearer $secret")
            if (body != null) put("Content-Type", "application/json")
        }
        val (code, bytes) = send.send(method, "http://$host:$port$path", headers, body?.encodeToByteArray(), connectMs, readMs)
        return code to bytes.decodeToString()
    }

    /** Runs [block]; cancellation is rethrown, any other failure is reported to [IoGuard] and yields `null`. */
    private suspend fun <T> quiet(block: suspend () -> T): T? = try { block() } catch (e: CancellationException) { throw e } catch (e: Exception) { IoGuard.surface(e); null }
    /**
     * Unparseable text and valid JSON that is not an object, such as an array, both give null.
     */
    private fun obj(body: String): JsonObject? = runCatching { engineJson.parseToJsonElement(body) as? JsonObject }.getOrNull()

    private companion object { const val LOOPBACK = "127.0.0.1" }
}
