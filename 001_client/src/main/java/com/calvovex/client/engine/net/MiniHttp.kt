/*
 * Sends one HTTP/1.1 request per call over a new socket, optionally through a SOCKS5 proxy and
 * TLS, and returns the status, headers, a size-capped body and per-stage timings. The suspend
 * entry points run the blocking work on a private daemon pool through io, which links coroutine
 * cancellation to force-closing the sockets held in a SocketHolder. requestInner writes the stage
 * it has reached (connect, socks, tls, first_byte, body) into a one-element array, so
 * requestBlocking can name that stage in the HttpFailure. One deadline, set at the start, bounds
 * the whole request, and each stage's socket timeout is whatever time remains.
 */
package com.calvovex.client.engine.net

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.EOFException
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import java.net.URI
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executors
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

// 极简 HTTP/1.1 客户端：裸 socket + 可选 TLS + 可选 SOCKS5。不跟重定向、
// 不开连接池、每次请求一条新连接。
object MiniHttp {
    /**
     * Sent as the User-Agent header on every request that requestInner builds.
     */
    private const val UA = "CalvoVex"

    // 缓存线程池，守护线程
    private val pool = Executors.newCachedThreadPool { r ->
        Thread(r, "calvovex-io").apply { isDaemon = true }
    }

    /** 可取消的 socket 容器，取消时从外面强关。*/
    class SocketHolder {
        /**
         * Holds every socket registered for one request, both the plain socket and the TLS socket
         * layered on it, so cancellation closes whichever one is in use.
         */
        private val refs = ConcurrentLinkedQueue<Closeable>()
        @Volatile var closed = false
            private set
        /**
         * closed is set before close iterates, and set adds before it checks closed, so a socket
         * registered during or after close is still closed at least once.
         */
        fun set(s: Closeable) {
            refs.add(s)
            if (closed) runCatching { s.close() }
        }
        fun close() {
            closed = true
            refs.forEach { runCatching { it.close() } }
        }
    }

    /** 阻塞 IO 挪到 MiniHttp 自己的缓存池里跑，协程支持取消（协程取消时强关 socket）。*/
    suspend fun <T> io(block: (SocketHolder) -> T): T = suspendCancellableCoroutine { cont ->
        val holder = SocketHolder()
        // The block's result resumes the coroutine; a thrown error is delivered only while the
        // continuation is active, so errors caused by the forced close after cancellation are
        // dropped.
        val future = pool.submit(Runnable {
            try {
                cont.resume(block(holder))
            } catch (t: Throwable) {
                if (cont.isActive) cont.resumeWithException(t)
            }
        })
        // Closing the sockets is what unblocks a connect or read stuck in the block, because
        // interrupting the thread through future.cancel(true) does not interrupt blocking java.net
        // socket IO.
        cont.invokeOnCancellation {
            holder.close()
            future.cancel(true)
        }
    }

    /**
     * Suspend wrapper with the same defaults as requestBlocking; the default maxBody keeps up to
     * 262144 body bytes.
     */
    suspend fun request(
        url: String,
        proxy: ProxyEndpoint?,
        timeoutMs: Long,
        method: String = "GET",
        maxBody: Int = 256 * 1024,
        discardBody: Boolean = false,
        headers: Map<String, String> = emptyMap(),
        /** 指定用这把 SSLSocketFactory 连 TLS。空用系统默认。*/
        tls: SSLSocketFactory? = null,
    ): HttpResult = io { holder -> requestBlocking(url, proxy, timeoutMs, method, maxBody, discardBody, headers, tls, holder) }

    /** 裸 TCP 连一次，量连接阶段的往返。不碰 HTTP 也不碰 TLS。
     *  只是端口通不通的量尺，不证明有代理在后头认这条连接。*/
    suspend fun tcpConnect(host: String, port: Int, timeoutMs: Long): Long = io { holder ->
        val s = Socket()
        // Registered before connecting, so cancellation can abort a connect that is still pending.
        holder.set(s)
        val t0 = System.nanoTime()
        try {
            // The timeout is coerced to at least 1 ms because 0 means wait forever in
            // Socket.connect; the result is whole milliseconds, e.g. 12_400_000 ns gives 12.
            s.connect(InetSocketAddress(literalOrResolve(host), port), timeoutMs.toInt().coerceAtLeast(1))
            (System.nanoTime() - t0) / 1_000_000
        } catch (_: java.net.SocketTimeoutException) {
            // Only the connect timeout gets its own exception type here; HttpFailure mapping
            // happens only in requestBlocking.
            throw StageTimeoutException("connect", "connect timeout")
        } finally {
            // The socket is closed on every path, because only the connect time is wanted.
            runCatching { s.close() }
        }
    }

    // 真正干活的入口。stageOut 把跑到哪一步实时记到外面，出错时好报是哪个阶段。
    fun requestBlocking(
        url: String,
        proxy: ProxyEndpoint?,
        timeoutMs: Long,
        method: String = "GET",
        maxBody: Int = 256 * 1024,
        discardBody: Boolean = false,
        headers: Map<String, String> = emptyMap(),
        tls: SSLSocketFactory? = null,
        holder: SocketHolder = SocketHolder(),
    ): HttpResult {
        IoGuard.offMain("HTTP $method")
        // A one-element array lets requestInner update the stage in place, so the catch clauses
        // below read the last stage reached.
        val stage = arrayOf("connect")
        try {
            return requestInner(url, proxy, timeoutMs, method, maxBody, discardBody, headers, tls, holder, stage)
        } catch (e: HttpFailure) {
            throw e
        } catch (e: StageTimeoutException) {
            // The boolean true marks the failure as a timeout; the stage comes from the exception,
            // not from stage[0].
            throw HttpFailure(e.stage, true, null, "${e.stage} timeout", e)
        } catch (e: SocksException) {
            throw HttpFailure("socks", false, e.reply, e.message ?: "socks", e)
        } catch (e: SocketTimeoutException) {
            throw HttpFailure(stage[0], true, null, "${stage[0]} timeout", e)
        } catch (e: IOException) {
            // A closed holder means io's cancellation closed the socket, so the error is reported
            // as "cancelled" instead of the raw exception text.
            if (holder.closed) throw HttpFailure(stage[0], false, null, "cancelled", e)
            throw HttpFailure(stage[0], false, null, e.toString(), e)
        }
    }

    private fun requestInner(
        url: String,
        proxy: ProxyEndpoint?,
        timeoutMs: Long,
        method: String,
        maxBody: Int,
        discardBody: Boolean,
        headers: Map<String, String>,
        tls: SSLSocketFactory?,
        holder: SocketHolder,
        stageOut: Array<String>,
    ): HttpResult {
        val uri = URI(url)
        val scheme = (uri.scheme ?: throw IOException("网址不对：$url")).lowercase()
        require(scheme == "http" || scheme == "https") { "只支持 http / https：$url" }
        val rawHost = uri.host ?: throw IOException("网址里没有主机：$url")
        val host = rawHost.removePrefix("[").removeSuffix("]")  // URI.host 给 IPv6 带着括号，砍掉才能喂给 SNI
        val port = if (uri.port > 0) uri.port else if (scheme == "https") 443 else 80
        val path = (uri.rawPath?.ifEmpty { "/" } ?: "/") +
            (uri.rawQuery?.let { "?$it" } ?: "")
        val hostHeader = (if (host.contains(':')) "[$host]" else host) +
            (if ((scheme == "https" && port != 443) || (scheme == "http" && port != 80)) ":$port" else "")

        val start = System.nanoTime()
        // The deadline is on the nanoTime clock; timeoutMs 5000 gives start + 5_000_000_000.
        val deadline = start + timeoutMs * 1_000_000

        // A var because the TLS socket replaces it; both are registered in the holder.
        var socket: Socket = Socket()
        holder.set(socket)
        try {
            // The local stage tells a connect timeout apart from a SOCKS handshake timeout in the
            // catch below.
            var stage = "connect"
            try {
                if (proxy != null) {
                    // With a proxy, the socket connects to the proxy, and the target host and port
                    // go only into the SOCKS5 CONNECT. soTimeout is set first so the handshake
                    // reads are bounded.
                    socket.connect(InetSocketAddress(literalOrResolve(proxy.host), proxy.port), remainingMs(deadline))
                    socket.soTimeout = remainingMs(deadline)
                    stage = "socks"
                    stageOut[0] = stage
                    socks5(socket.getInputStream(), socket.getOutputStream(), proxy, host, port)
                } else {
                    socket.connect(InetSocketAddress(literalOrResolve(host), port), remainingMs(deadline))
                }
            } catch (_: SocketTimeoutException) {
                throw StageTimeoutException(stage, "$stage timeout")
            }

            val input: java.io.InputStream
            val output: java.io.OutputStream

            // When a proxy is used, connectMs includes the SOCKS handshake.
            val connectMs = elapsedMs(start)

            var tlsMs: Long? = null
            if (scheme == "https") {
                stageOut[0] = "tls"
                val factory = tls ?: SSLSocketFactory.getDefault() as SSLSocketFactory
                // The TLS socket is layered over the connected socket with autoClose true, so
                // closing it also closes the socket underneath.
                val ssl = factory.createSocket(socket, host, port, true) as SSLSocket
                val sp = ssl.sslParameters
                sp.endpointIdentificationAlgorithm = "HTTPS"  // 验主机名
                ssl.sslParameters = sp
                socket = ssl
                holder.set(ssl)
                ssl.soTimeout = remainingMs(deadline)
                try {
                    ssl.startHandshake()
                } catch (_: SocketTimeoutException) {
                    throw StageTimeoutException("tls", "tls timeout")
                }
                // TLS time is the total elapsed so far minus connectMs, e.g. 120 − 40 = 80 ms.
                tlsMs = elapsedMs(start) - connectMs
            }

            // Sets the timeout again from the remaining budget, which shrinks as stages use time.
            socket.soTimeout = remainingMs(deadline)
            stageOut[0] = "first_byte"

            output = socket.getOutputStream()
            // Connection: close makes the server end the response by closing, which readToEnd
            // relies on when no length is given.
            val req = StringBuilder()
                .append(method).append(' ').append(path).append(" HTTP/1.1\r\n")
                .append("Host: ").append(hostHeader).append("\r\n")
                .append("User-Agent: ").append(UA).append("\r\n")
                .append("Accept: */*\r\n")
                .append("Connection: close\r\n")
            // Caller headers are appended after the fixed ones, so a caller's Host or User-Agent
            // is sent as a second line rather than replacing the first.
            headers.forEach { (k, v) -> req.append(k).append(": ").append(v).append("\r\n") }
            req.append("\r\n")
            // ISO-8859-1 writes each char as one byte.
            output.write(req.toString().toByteArray(Charsets.ISO_8859_1))
            output.flush()

            input = BufferedInputStream(socket.getInputStream(), 16 * 1024)
            // The first byte is read alone to time the first response byte; it is put back in
            // front of the status line below.
            val firstByte = try {
                input.read()
            } catch (_: SocketTimeoutException) {
                throw StageTimeoutException("first_byte", "first byte timeout")
            }
            if (firstByte < 0) throw EOFException("EOF before first byte")
            // 从起点到收到第一个字节的时长（TTFB 口径）
            val firstByteMs = elapsedMs(start)
            stageOut[0] = "body"
            socket.soTimeout = remainingMs(deadline)

            val statusLine = firstByte.toChar() + readLine(input)
            // The status is the second space-separated token, e.g. "HTTP/1.1 200 OK" gives 200.
            val status = statusLine.split(' ').getOrNull(1)?.toIntOrNull()
                ?: throw IOException("回应不是 HTTP：${statusLine.take(40)}")

            val hdrs = LinkedHashMap<String, String>()
            while (true) {
                val line = readLine(input)
                if (line.isEmpty()) break
                val i = line.indexOf(':')
                // Names are lowercased for lookup; a repeated header keeps only its last value,
                // and lines without a name before ':' are skipped.
                if (i > 0) hdrs[line.substring(0, i).trim().lowercase()] = line.substring(i + 1).trim()
            }

            // With discardBody, keep is 0: nothing is stored, but total still counts every byte.
            val sink = BodySink(if (discardBody) 0 else maxBody)
            // HEAD, 1xx, 204 and 304 responses are treated as having no body, whatever their
            // headers say.
            val noBody = method == "HEAD" || status in 100..199 || status == 204 || status == 304
            try {
                if (!noBody) {
                    val te = hdrs["transfer-encoding"]
                    when {
                        // Chunked takes precedence over Content-Length; with neither, the body is
                        // read until the connection closes.
                        te != null && te.contains("chunked", true) -> readChunked(input, sink)
                        hdrs["content-length"] != null -> readFixed(input, hdrs["content-length"]!!.toLong(), sink)
                        else -> readToEnd(input, sink)
                    }
                }
            } catch (_: SocketTimeoutException) {
                throw StageTimeoutException("body", "body timeout")
            }

            return HttpResult(
                status,
                hdrs,
                sink.bytes(),
                sink.total,
                connectMs,
                tlsMs,
                firstByteMs,
                elapsedMs(start),
            )
        } finally {
            // Closes whichever socket is current, plain or TLS.
            runCatching { socket.close() }
        }
    }

    // —— SOCKS5 握手（RFC 1928）——
    private fun socks5(input: java.io.InputStream, out: java.io.OutputStream, proxy: ProxyEndpoint, host: String, port: Int) {
        // The greeting offers exactly one method: username/password when a username is set,
        // otherwise no authentication.
        val auth = proxy.username != null
        out.write(byteArrayOf(0x05, 0x01, (if (auth) 0x02 else 0x00).toByte()))
        out.flush()
        // The reply holds the version byte and the method the proxy chose.
        val m = readExactly(input, 2)
        if (m[0].toInt() != 0x05) throw IOException("本机代理端口回的不是 SOCKS5")
        when (m[1].toInt() and 0xFF) {
            0x00 -> {}
            0x02 -> {
                val u = (proxy.username ?: "").toByteArray(Charsets.UTF_8)
                val p = (proxy.password ?: "").toByteArray(Charsets.UTF_8)
                // Username/password sub-negotiation: version 1, then each value prefixed by a
                // single length byte.
                out.write(byteArrayOf(0x01, u.size.toByte()) + u + byteArrayOf(p.size.toByte()) + p)
                out.flush()
                val r = readExactly(input, 2)
                // r[1] is the status byte; -2 is this code's own value for a failed login, and -1
                // below for an unsupported method.
                if (r[1].toInt() != 0x00) throw SocksException(-2, "本机代理端口认证没过")
            }
            else -> throw SocksException(-1, "本机代理端口不接受这种认证")
        }
        // CONNECT：字面量 IP 按 IPv4 / IPv6 发，其余按域名发
        val addr = when {
            // Address type 1 carries 4 IPv4 bytes and type 4 carries 16 IPv6 bytes; getByName on
            // these literals does no DNS lookup. Domain names go as type 3, so the proxy resolves
            // them.
            isIpv4Literal(host) -> byteArrayOf(0x01) + InetAddress.getByName(host).address
            host.contains(':') -> byteArrayOf(0x04) + InetAddress.getByName(host).address
            else -> {
                val d = host.toByteArray(Charsets.UTF_8)
                byteArrayOf(0x03, d.size.toByte()) + d
            }
        }
        // The port is sent big-endian, e.g. 443 gives bytes 0x01, 0xBB.
        out.write(byteArrayOf(0x05, 0x01, 0x00) + addr +
            byteArrayOf((port ushr 8).toByte(), port.toByte()))
        out.flush()
        val head = readExactly(input, 4)
        val rep = head[1].toInt() and 0xFF
        // A non-zero reply code is passed on in SocksException and ends up in HttpFailure.
        if (rep != 0x00) throw SocksException(rep, "SOCKS5 reply $rep")
        // 把绑定地址读掉（不用，但得从流里清走）
        when (head[3].toInt()) {
            0x01 -> readExactly(input, 4 + 2)
            0x03 -> readExactly(input, input.read() and 0xFF)
                .also { readExactly(input, 2) }
            0x04 -> readExactly(input, 16 + 2)
            else -> throw IOException("SOCKS5 应答里的地址类型认不出")
        }
    }

    // —— 读正文 ——

    private class BodySink(private val keep: Int) {
        private val buf = ByteArrayOutputStream()
        var total = 0L
            private set
        /**
         * Counts every byte but stores only the first keep bytes, e.g. keep 10 and two writes of 8
         * give 10 stored and a total of 16.
         */
        fun write(b: ByteArray, n: Int) {
            total += n
            val room = keep - buf.size()
            if (room > 0) buf.write(b, 0, minOf(room, n))
        }
        fun bytes(): ByteArray = buf.toByteArray()
    }

    /**
     * Reads at most 16 KiB per call; EOF before length bytes throws.
     */
    private fun readFixed(input: java.io.InputStream, length: Long, sink: BodySink) {
        val b = ByteArray(16 * 1024)
        var left = length
        while (left > 0) {
            val n = input.read(b, 0, minOf(b.size.toLong(), left).toInt())
            if (n < 0) throw EOFException("body ended early")
            sink.write(b, n)
            left -= n
        }
    }

    /**
     * Ends only at EOF, which the Connection: close header makes the server send.
     */
    private fun readToEnd(input: java.io.InputStream, sink: BodySink) {
        val b = ByteArray(16 * 1024)
        while (true) {
            val n = input.read(b)
            if (n < 0) return
            sink.write(b, n)
        }
    }

    private fun readChunked(input: java.io.InputStream, sink: BodySink) {
        while (true) {
            // Chunk size is hex with any ";ext" removed, e.g. "1a;x=y" gives 26.
            val size = readLine(input).substringBefore(';').trim().toLongOrNull(16)
                ?: throw IOException("chunked 写法不对")
            // A zero-size chunk ends the body; trailer lines are read up to the blank line.
            if (size == 0L) {
                while (readLine(input).isNotEmpty()) Unit  // 尾头：读掉不要
                return
            }
            readFixed(input, size, sink)
            readLine(input)  // 块后面的 CRLF
        }
    }

    // 读一行（丢 CRLF）。超了 16K 就报错。
    private fun readLine(input: java.io.InputStream): String {
        // Maps each byte to one char, accepts a bare LF, returns a partial line at EOF, and throws
        // only on EOF before any byte.
        val sb = StringBuilder()
        while (true) {
            val c = input.read()
            if (c < 0) {
                if (sb.isEmpty()) throw EOFException("EOF")
                return sb.toString()
            }
            if (c == '\n'.code) return sb.toString().removeSuffix("\r")
            sb.append(c.toChar())
            if (sb.length > 16 * 1024) throw IOException("一行太长")
        }
    }

    /**
     * Loops because read can return fewer bytes than asked.
     */
    private fun readExactly(input: java.io.InputStream, n: Int): ByteArray {
        val b = ByteArray(n)
        var off = 0
        while (off < n) {
            val r = input.read(b, off, n - off)
            if (r < 0) throw EOFException("EOF")
            off += r
        }
        return b
    }

    // 严格的字面量判断。InetAddress.getByName 遇着非字面量会跑 DNS，所以判断先于解析。
    private val v4 = Regex("""^\d{1,3}(\.\d{1,3}){3}$""")
    private val hex4 = Regex("""^[0-9A-Fa-f]{1,4}$""")

    fun isIpv4Literal(s: String): Boolean =
        v4.matches(s) && s.split('.').all { it.toInt() <= 255 }

    fun isIpv6Literal(s0: String): Boolean {
        val s = s0.substringBefore('%')  // 砍掉 scope，如 fe80::1%wlan0
        if (s.count { it == ':' } < 2) return false
        val dbl = s.indexOf("::")
        if (dbl >= 0 && s.indexOf("::", dbl + 1) >= 0) return false  // 双冒号只能出现一次
        // Splits around the single "::", e.g. "1::2" gives ["1", "2"].
        val groups = (if (dbl >= 0) listOf(s.substring(0, dbl), s.substring(dbl + 2)) else listOf(s))
            .flatMap { if (it.isEmpty()) emptyList() else it.split(':') }
        var count = 0
        groups.forEachIndexed { i, g ->
            if (i == groups.lastIndex && g.contains('.')) {   // 尾部 ::ffff:1.2.3.4
                if (!isIpv4Literal(g)) return false
                count += 2
            } else {
                if (!hex4.matches(g)) return false
                count += 1
            }
        }
        // With "::", fewer than 8 groups is required, since "::" stands for at least one; without
        // it, exactly 8, e.g. "1::2" counts 2, which is valid.
        return if (dbl >= 0) count < 8 else count == 8
    }

    /**
     * The IPv6 pattern must also parse to an Inet6Address; runCatching turns a parse failure into
     * false.
     */
    fun isIpLiteral(s: String): Boolean =
        isIpv4Literal(s) || (isIpv6Literal(s) && runCatching { InetAddress.getByName(s) is java.net.Inet6Address }.getOrDefault(false))

    // 字面量不碰 DNS；域名才真解析。
    private fun literalOrResolve(host: String): InetAddress = InetAddress.getByName(host)

    /**
     * Clamped to at least 1 ms because 0 means no timeout; an expired deadline gives 1 ms, so the
     * next blocking call times out almost at once.
     */
    private fun remainingMs(deadline: Long): Int =
        ((deadline - System.nanoTime()) / 1_000_000).coerceAtLeast(1).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()

    private fun elapsedMs(start: Long): Long = (System.nanoTime() - start) / 1_000_000
}
