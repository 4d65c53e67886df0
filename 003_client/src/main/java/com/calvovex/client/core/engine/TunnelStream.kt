/*
 * Sends one HTTP/1.1 GET through a SOCKS5 proxy and returns the status, headers and a body stream
 * for the caller to read. open parses the URL, has TunnelHttp.socks5 reach the target, wraps the
 * tunnel in TLS for https, writes the request and reads the head line by line. The body is framed
 * by Empty, Chunked or Bounded, or is read until the peer closes. Closing the StreamSource closes
 * both sockets, so callers must close it to release the connection.
 */
package com.calvovex.client.core.engine

import com.calvovex.client.core.update.DownloadResponse
import com.calvovex.client.engine.net.ProxyEndpoint
import com.calvovex.client.platform.StreamSource
import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URI
import javax.net.ssl.SNIHostName
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/**
 * 隧道流式下载:经 SOCKS5 入口发一个 GET 请求,把回应体以流的形式交出来。
 */
object TunnelStream {

    fun open(
        url: String,
        headers: List<Pair<String, String>>,
        proxy: ProxyEndpoint,
        timeoutMs: Int = 20_000,
    ): DownloadResponse {
        val uri = URI(url)
        val https = when (uri.scheme?.lowercase()) {
            "https" -> true
            "http" -> false
            else -> throw IOException("不是 http 地址：$url")
        }
        val host = uri.host ?: throw IOException("地址里没有域名：$url")
        val port = if (uri.port > 0) uri.port else if (https) 443 else 80
        var path = uri.rawPath?.ifEmpty { "/" } ?: "/"
        uri.rawQuery?.let { path += "?$it" }
        val hostHeader = if ((https && port == 443) || (!https && port == 80)) host else "$host:$port"

        val raw = Socket()
        return try {
            raw.connect(InetSocketAddress(proxy.host, proxy.port), timeoutMs)
            raw.soTimeout = timeoutMs
            // Brackets are removed so an IPv6 literal "[::1]" reaches the SOCKS5 request as "::1".
            TunnelHttp.socks5(raw.getInputStream(), raw.getOutputStream(), proxy, host.removePrefix("[").removeSuffix("]"), port)
            val socket: Socket = if (https) {
                // autoClose is true, so closing the TLS socket also closes the tunnelled raw
                // socket.
                val ssl = (SSLSocketFactory.getDefault() as SSLSocketFactory).createSocket(raw, host, port, true) as SSLSocket
                val p = ssl.sslParameters
                p.endpointIdentificationAlgorithm = "HTTPS"
                // IPv4 literals have no letters and IPv6 literals contain ':', so neither is sent
                // as SNI. Hostname checking still applies through the HTTPS algorithm.
                if (host.any { it.isLetter() } && !host.contains(':')) p.serverNames = listOf(SNIHostName(host))
                ssl.sslParameters = p
                ssl.soTimeout = timeoutMs
                ssl.startHandshake()
                ssl
            } else raw

            val req = StringBuilder()
                .append("GET ").append(path).append(" HTTP/1.1\r\n")
                .append("Host: ").append(hostHeader).append("\r\n")
            // Host and Connection from the caller are dropped case-insensitively because this
            // method writes its own.
            headers.forEach { (k, v) ->
                if (!k.equals("Host", true) && !k.equals("Connection", true)) req.append(k).append(": ").append(v).append("\r\n")
            }
            // With close, a body that has no length can end at EOF.
            req.append("Connection: close\r\n\r\n")
            socket.getOutputStream().apply { write(req.toString().toByteArray()); flush() }

            val input = BufferedInputStream(socket.getInputStream(), 65536)
            val statusLine = TunnelHttp.readLine(input) ?: throw IOException("没有回应")
            // The status is the second space-separated field, so "HTTP/1.1 206 Partial" gives 206.
            val status = statusLine.split(' ', limit = 3).getOrNull(1)?.toIntOrNull()
            if (!statusLine.startsWith("HTTP/") || status == null) throw IOException("回应不是 HTTP")
            val head = linkedMapOf<String, String>()
            while (true) {
                val line = TunnelHttp.readLine(input) ?: throw IOException("回应头没读完")
                if (line.isEmpty()) break
                val i = line.indexOf(':')
                // Lines without a colon, or with an empty name, are skipped. A repeated name keeps
                // its first value.
                if (i > 0) head.putIfAbsent(line.substring(0, i).trim(), line.substring(i + 1).trim())
            }
            fun h(name: String) = head.entries.firstOrNull { it.key.equals(name, true) }?.value
            // 既不是 chunked 也没有 Content-Length 时,就读到对面关闭为止。
            val body: InputStream = when {
                // These statuses never carry a body, so nothing is read even if a length header is
                // present.
                status == 204 || status == 304 || status in 100..199 -> Empty
                // Chunked takes precedence over Content-Length.
                h("Transfer-Encoding")?.contains("chunked", true) == true -> Chunked(input)
                // A non-numeric length fails the whole open. A length of 0 gives a stream that
                // ends at once.
                h("Content-Length") != null -> Bounded(input, h("Content-Length")!!.trim().toLongOrNull() ?: throw IOException("Content-Length 不对"))
                else -> input
            }
            DownloadResponse(status, head, StreamSource(body) {
                runCatching { socket.close() }; runCatching { raw.close() }
            })
        } catch (e: Exception) {
            // Other exceptions are wrapped, so callers only ever see IOException.
            runCatching { raw.close() }
            throw (e as? IOException) ?: IOException(e.message, e)
        }
    }

    private object Empty : InputStream() { override fun read() = -1 }

    private class Bounded(private val input: InputStream, private var left: Long) : InputStream() {
        /**
         * Masking keeps byte 0xFF as 255 and apart from the -1 end marker.
         */
        override fun read(): Int = ByteArray(1).let { if (read(it, 0, 1) < 0) -1 else it[0].toInt() and 0xff }
        override fun read(b: ByteArray, off: Int, len: Int): Int {
            if (left <= 0) return -1
            // Reads stop at the declared length. EOF before that is an error, not the end of the
            // body.
            val n = input.read(b, off, minOf(len.toLong(), left).toInt())
            if (n < 0) throw IOException("连接提前断了")
            left -= n
            return n
        }
    }

    /**
     * left is the number of unread bytes in the current chunk. done is set once the zero-size
     * chunk has been seen.
     */
    private class Chunked(private val input: InputStream) : InputStream() {
        private var left = 0L
        private var done = false
        override fun read(): Int = ByteArray(1).let { if (read(it, 0, 1) < 0) -1 else it[0].toInt() and 0xff }
        override fun read(b: ByteArray, off: Int, len: Int): Int {
            if (done) return -1
            if (left == 0L) {
                val sizeLine = TunnelHttp.readLine(input) ?: throw IOException("chunked 没读完")
                // The size is hex before any ';' extension, so "1a;x=y" gives 26.
                val size = sizeLine.substringBefore(';').trim().toLongOrNull(16) ?: throw IOException("chunked 写法不对")
                left = size
                if (left == 0L) { // 结尾块,吃掉可能跟来的 trailer
                    // Trailer lines are read and discarded until a blank line or EOF.
                    while (TunnelHttp.readLine(input)?.isNotEmpty() == true) Unit
                    done = true
                    return -1
                }
            }
            val n = input.read(b, off, minOf(len.toLong(), left).toInt())
            if (n < 0) throw IOException("连接提前断了")
            left -= n
            // This consumes the CRLF after each chunk's data, so the next read starts at a size
            // line.
            if (left == 0L) TunnelHttp.readLine(input)
            return n
        }
    }
}
