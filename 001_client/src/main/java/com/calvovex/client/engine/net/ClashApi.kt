/*
 * Sends requests to a Clash REST controller by writing HTTP/1.1 by hand over a plain socket. Each
 * public method moves to Dispatchers.IO through io, URL-encodes names with enc, sends one request
 * through call, and turns the status code and JSON body into a result. Failures come back as null,
 * false or a ClashDelay value. call opens a new connection for every request and sends Connection:
 * close. It reads the status line and headers with readLine, then reads the body with readN, by
 * chunk decoding, or until the stream ends. No state is shared between calls except the
 * constructor values.
 */
package com.calvovex.client.engine.net

import com.calvovex.client.engine.engineJson
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.Socket
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * Clash REST API 客户端：在回环口上手写 HTTP/1.1 请求，不走代理。
 */
class ClashApi(override val port: Int, private val secret: String, private val host: String = "127.0.0.1") : ClashClient {

    /** 连接 + 读回应会阻塞，挂到 IO，不占 UI 线程。 */
    private suspend fun <T> io(block: () -> T): T = withContext(Dispatchers.IO) { block() }

    /** 查询引擎版本；非 200 或出错返回 null。 */
    override suspend fun version(timeoutMs: Int): String? = io {
        runCatching {
            // The same timeout is used for both connecting and reading.
            val (code, body) = call("GET", "/version", timeoutMs, timeoutMs)
            if (code == 200) body.obj()?.get("version")?.jsonPrimitive?.contentOrNull else null
        }.surfaceMainThreadIo().getOrNull()
    }

    /** 测单个节点的延迟；超时返回 Timeout，其余失败返回 Failed。 */
    override suspend fun delay(tag: String, url: String, timeoutMs: Long): ClashDelay = io {
        try {
            // The engine's test timeout is clamped to 1..32000 ms, so 50000 is sent as 32000. The
            // local read timeout is timeoutMs + 2000, so timeoutMs 5000 waits 7000 ms for a reply,
            // longer than the engine's own test.
            val q = "url=${enc(url)}&timeout=${timeoutMs.coerceIn(1, 32_000)}"
            val (code, body) = call("GET", "/proxies/${enc(tag)}/delay?$q", 1_000, (timeoutMs + 2_000).toInt())
            when (code) {
                // A 200 reply with no numeric delay field becomes Failed, carrying the first 200
                // characters of the body.
                200 -> body.obj()?.get("delay")?.jsonPrimitive?.longOrNull?.let { ClashDelay.Ok(it) }
                    ?: ClashDelay.Failed(body.take(200))
                504 -> ClashDelay.Timeout   // 504 表示测速超时
                else -> ClashDelay.Failed("HTTP $code ${body.take(200)}")
            }
        } catch (e: IOException) {
            ClashDelay.Failed(e.toString()) // 连不上
        }
    }

    /** 选定组里的节点；回 200 或 204 即成功。 */
    override suspend fun select(group: String, tag: String): Boolean = io {
        runCatching {
            // The tag is encoded as a JSON string so that quotes are escaped: the tag a"b gives
            // {"name":"a\"b"}.
            val body = "{\"name\":${engineJson.encodeToString(JsonPrimitive.serializer(), JsonPrimitive(tag))}}"
            val code = call("PUT", "/proxies/${enc(group)}", 1_000, 3_000, body).first
            code == 204 || code == 200
        }.surfaceMainThreadIo().getOrDefault(false)
    }

    /** 读组里当前选中的节点。 */
    override suspend fun selected(group: String): String? = io {
        runCatching {
            val (code, body) = call("GET", "/proxies/${enc(group)}", 1_000, 3_000)
            if (code == 200) body.obj()?.get("now")?.jsonPrimitive?.contentOrNull else null
        }.surfaceMainThreadIo().getOrNull()
    }

    /**
     * 读累计上传/下载字节；拿不到返回 null，缺字段按 0 算。
     */
    override suspend fun totals(): Pair<Long, Long>? = io {
        runCatching {
            val (code, body) = call("GET", "/connections", 1_000, 3_000)
            // Returning null from runCatching is a success with a null value, so getOrNull yields
            // null.
            if (code != 200) return@runCatching null
            val o = body.obj() ?: return@runCatching null
            // A missing or non-numeric field counts as 0 instead of failing the whole call.
            val up = o["uploadTotal"]?.jsonPrimitive?.longOrNull ?: 0L
            val down = o["downloadTotal"]?.jsonPrimitive?.longOrNull ?: 0L
            up to down
        }.surfaceMainThreadIo().getOrNull()
    }

    /**
     * 关闭所有活动连接；回 2xx 即成功。
     */
    override suspend fun closeConnections(): Boolean = io {
        runCatching {
            val code = call("DELETE", "/connections", 1_000, 3_000).first
            code in 200..299
        }.surfaceMainThreadIo().getOrDefault(false)
    }

    // ── 手写 HTTP/1.1 ──────────────────────────────────────────────

    /** 发一次请求，返回状态码和回应体；回应体按 Content-Length、chunked 或读到关连接为止。 */
    private fun call(method: String, path: String, connectMs: Int, readMs: Int, body: String? = null): Pair<Int, String> {
        IoGuard.offMain("Clash API $method ${path.substringBefore('?')}")
        // Proxy.NO_PROXY keeps any configured proxy from routing this request.
        Socket(Proxy.NO_PROXY).use { s ->
            s.connect(InetSocketAddress(host, port), connectMs)
            s.soTimeout = readMs
            s.tcpNoDelay = true   // 小请求帧足够小，关 Nagle，别迟滞。

            val payload = body?.toByteArray(Charsets.UTF_8) ?: ByteArray(0)
            val head = buildString {
                append("$method $path HTTP/1.1\r\n")
                append("Host: $host:$port\r\n")
                append("Authorization: Bearer $secret\r\n")
                // Because the connection is closed after the reply, the read-to-end body branch
                // can finish.
                append("Connection: close\r\n")
                if (body != null) append("Content-Type: application/json\r\n")
                // Content-Length is always sent, with the value 0 when there is no body.
                append("Content-Length: ${payload.size}\r\n\r\n")
            }
            val out = s.getOutputStream()
            out.write(head.toByteArray(Charsets.UTF_8))
            if (payload.isNotEmpty()) out.write(payload)
            out.flush()

            val inp = java.io.BufferedInputStream(s.getInputStream())
            // 状态行：HTTP/1.1 200 OK
            val statusLine = readLine(inp) ?: throw IOException("没有回应")
            // The second space-separated field is the code: "HTTP/1.1 200 OK" gives 200.
            val code = statusLine.split(' ').getOrNull(1)?.toIntOrNull()
                ?: throw IOException("看不懂的回应：$statusLine")

            var contentLength = -1
            var chunked = false
            while (true) {
                val h = readLine(inp) ?: break
                if (h.isEmpty()) break
                val k = h.substringBefore(':').trim().lowercase()
                val v = h.substringAfter(':').trim()
                // Header names are lowercased, so matching ignores case; a length that cannot be
                // parsed stays -1.
                if (k == "content-length") contentLength = v.toIntOrNull() ?: -1
                if (k == "transfer-encoding" && v.lowercase().contains("chunked")) chunked = true
            }

            // Chunked encoding is checked before Content-Length, so it wins when both are present.
            val bytes = when {
                chunked -> {
                    val b = java.io.ByteArrayOutputStream()
                    while (true) {
                        val sizeLine = readLine(inp) ?: break
                        // Chunk sizes are hex and any extensions after ';' are ignored: "1a" gives
                        // 26. An unreadable size line ends the body.
                        val size = sizeLine.substringBefore(';').trim().toIntOrNull(16) ?: break
                        if (size == 0) break
                        b.write(readN(inp, size)); readLine(inp)   // chunk 尾随 CRLF
                    }
                    b.toByteArray()
                }
                contentLength >= 0 -> readN(inp, contentLength)
                // These replies carry no body, so nothing is read for them.
                method == "HEAD" || code == 204 || code == 304 -> ByteArray(0)
                else -> inp.readBytes()
            }
            return code to String(bytes, Charsets.UTF_8)
        }
    }

    private fun readLine(inp: java.io.BufferedInputStream): String? {
        val b = java.io.ByteArrayOutputStream()
        while (true) {
            val c = inp.read()
            // If the stream ends in the middle of a line, the partial line is returned; if it ends
            // before any byte, null is returned.
            if (c < 0) return if (b.size() == 0) null else b.toString("UTF-8")
            if (c == '\n'.code) return b.toString("UTF-8")
            // CR bytes are dropped everywhere, so lines ending in CRLF and in bare LF both work.
            if (c != '\r'.code) b.write(c)
        }
    }

    private fun readN(inp: java.io.BufferedInputStream, n: Int): ByteArray {
        val a = ByteArray(n)
        var off = 0
        while (off < n) {
            val k = inp.read(a, off, n - off)
            // If the stream ends before n bytes arrive, an exception is thrown instead of
            // returning a short array.
            if (k < 0) throw IOException("回应没读完")
            off += k
        }
        return a
    }

    /**
     * Yields null for text that is not valid JSON or is not a JSON object.
     */
    private fun String.obj(): JsonObject? = runCatching { engineJson.parseToJsonElement(this) as? JsonObject }.getOrNull()

    /**
     * URLEncoder writes spaces as '+', which is replaced with %20 for use in paths. A literal '+'
     * is already written as %2B, so it is not changed.
     */
    private fun enc(s: String): String = URLEncoder.encode(s, "UTF-8").replace("+", "%20")
}
