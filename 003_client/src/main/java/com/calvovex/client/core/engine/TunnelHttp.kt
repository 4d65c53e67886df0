/*
 * Performs one HTTP/1.1 exchange per call through a SOCKS5 proxy. send parses the URL and opens a
 * plain socket to the proxy, then socks5 negotiates auth and a CONNECT by name; for https, TLS is
 * layered over that same socket before the request head and body are written. readResponse picks
 * the body framing from the status and headers, reading through readLine and readN, which throw
 * when the stream ends early. get is send with GET and no body, and no state is kept between
 * calls.
 */
package com.calvovex.client.core.engine

import com.calvovex.client.core.api.http.HttpResponse
import com.calvovex.client.core.api.http.TunnelBody
import com.calvovex.client.engine.net.IoGuard
import com.calvovex.client.engine.net.ProxyEndpoint
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URI
import javax.net.ssl.SNIHostName
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/**
 * Minimal HTTP/1.1 client that sends every request through a SOCKS5 proxy.
 *
 * One connection per request: every request carries `Connection: close`.
 */
object TunnelHttp {

    fun get(
        url: String,
        headers: List<Pair<String, String>>,
        proxy: ProxyEndpoint,
        timeoutMs: Int = 20_000,
        maxBody: Int = 8 * 1024 * 1024,
        tls: SSLSocketFactory? = null,
    ): HttpResponse = send("GET", url, headers, null, proxy, timeoutMs, maxBody, tls)

    /**
     * Sends a request with any upper-case method and an optional body through the proxy.
     */
    fun send(
        method: String,
        url: String,
        headers: List<Pair<String, String>>,
        body: TunnelBody?,
        proxy: ProxyEndpoint,
        timeoutMs: Int = 20_000,
        maxBody: Int = 8 * 1024 * 1024,
        // Optional TLS factory for https; null uses the platform default.
        // The socket still goes through the proxy either way.
        tls: SSLSocketFactory? = null,
    ): HttpResponse {
        // The method is written verbatim into the request line, so only letters A to Z pass; "get"
        // or "M-SEARCH" fail here before any socket is opened.
        require(method.isNotEmpty() && method.all { it in 'A'..'Z' }) { "方法不对：$method" }
        IoGuard.offMain("隧道 HTTP $method")
        val u = URI(url)
        val secure = when (u.scheme?.lowercase()) { "https" -> true; "http" -> false; else -> throw IOException("不是 http 地址：$url") }
        val host = u.host ?: throw IOException("地址里没有域名：$url")
        val port = if (u.port > 0) u.port else if (secure) 443 else 80
        val path = (u.rawPath?.ifEmpty { "/" } ?: "/") + (u.rawQuery?.let { "?$it" } ?: "")
        val authority = if ((secure && port == 443) || (!secure && port == 80)) host else "$host:$port"

        // The raw socket is closed on every path, including failures in the
        // SOCKS5 negotiation or the TLS handshake.
        val raw = Socket()
        return try {
            // The TCP connect goes to the proxy, not the target; soTimeout then bounds every read
            // in the SOCKS5 exchange and the response.
            raw.connect(InetSocketAddress(proxy.host, proxy.port), timeoutMs)
            raw.soTimeout = timeoutMs
            val pIn = raw.getInputStream(); val pOut = raw.getOutputStream()
            // URI keeps the brackets around IPv6 hosts, and they are stripped here so the SOCKS5
            // request carries the bare address text.
            socks5(pIn, pOut, proxy, host.removePrefix("[").removeSuffix("]"), port)

            val sock: Socket = if (secure) {
                // createSocket with autoClose true wraps the already proxied socket, so closing
                // the TLS socket also closes raw.
                val fac = (tls ?: SSLSocketFactory.getDefault() as SSLSocketFactory)
                (fac.createSocket(raw, host, port, true) as SSLSocket).also { s ->
                    // Hostname verification is always on; SNI is only sent for
                    // names, not for IP literals.
                    s.sslParameters = s.sslParameters.apply {
                        endpointIdentificationAlgorithm = "HTTPS"
                        if (host.any { it.isLetter() } && ':' !in host) {
                            serverNames = listOf(SNIHostName(host))
                        }
                    }
                    s.soTimeout = timeoutMs
                    // The handshake runs before any request bytes are written, so certificate and
                    // hostname failures throw before anything is sent.
                    s.startHandshake()
                }
            } else raw

            val head = StringBuilder()
                .append(method).append(' ').append(path).append(" HTTP/1.1\r\n")
                .append("Host: ").append(authority).append("\r\n")
            for ((k, v) in headers) {
                // Headers this client sets itself are not taken from the caller.
                if (k.equals("Host", true) || k.equals("Connection", true) || k.equals("Accept-Encoding", true)
                    || k.equals("Content-Length", true) || k.equals("Transfer-Encoding", true)
                    || k.equals("Content-Type", true)) continue
                head.append(k).append(": ").append(v).append("\r\n")
            }
            // A request with a body, or a POST/PUT, always names its length,
            // even when the length is zero.
            val hasBody = body != null || method == "POST" || method == "PUT"
            if (hasBody) {
                // Content-Type comes only from the body because any caller header of that name was
                // dropped above; a POST without a body sends none.
                body?.contentType?.let { head.append("Content-Type: ").append(it).append("\r\n") }
                head.append("Content-Length: ").append(body?.length ?: 0L).append("\r\n")
            }
            // Together with the per-call socket, this lets the close-delimited branch of
            // readResponse treat EOF as the end of the body.
            head.append("Connection: close\r\n\r\n")

            val out = BufferedOutputStream(sock.getOutputStream(), 16 * 1024)
            out.write(head.toString().toByteArray(Charsets.UTF_8))
            // Content-Length was taken from body.length, not counted from these chunks.
            body?.chunks?.forEach { out.write(it) }
            out.flush()

            // HEAD is flagged so readResponse reads no body even when the reply carries a
            // Content-Length.
            readResponse(BufferedInputStream(sock.getInputStream(), 16 * 1024), maxBody, method == "HEAD").also {
                runCatching { sock.close() }
            }
        } catch (e: Throwable) {
            runCatching { raw.close() }
            throw e
        }.also { runCatching { raw.close() } }
    }

    // ---- SOCKS5 client (no-auth + user/pass) ----

    internal fun socks5(input: InputStream, out: OutputStream, proxy: ProxyEndpoint, host: String, port: Int) {
        val wantsAuth = proxy.username != null
        // The greeting is version 5, a method count, then the methods: no-auth (0) and user/pass
        // (2) with a username, otherwise no-auth only.
        out.write(if (wantsAuth) byteArrayOf(5, 2, 0, 2) else byteArrayOf(5, 1, 0))
        out.flush()
        val sel = readN(input, 2)
        if (sel[0].toInt() != 5) throw IOException("代理端口回的不是 SOCKS5")
        // The method the proxy picks decides the next step: 0 needs nothing more, and 2 starts the
        // username/password sub-negotiation.
        when (sel[1].toInt() and 0xff) {
            0 -> {}
            2 -> {
                val u = (proxy.username ?: "").toByteArray(Charsets.UTF_8)
                val pw = (proxy.password ?: "").toByteArray(Charsets.UTF_8)
                // The sub-negotiation sends version 1 followed by the length-prefixed username and
                // password, each length a single byte.
                out.write(byteArrayOf(1, u.size.toByte()) + u + byteArrayOf(pw.size.toByte()) + pw)
                out.flush()
                val r = readN(input, 2)
                // Only the status byte is checked, and any nonzero value counts as rejection.
                if (r[1].toInt() != 0) throw IOException("代理端口不认用户名密码")
            }
            else -> throw IOException("代理端口要的认证方式不支持")
        }
        // connect by domain so DNS happens on the far side
        val hb = host.toByteArray(Charsets.UTF_8)
        // The CONNECT is version 5, command 1, reserved 0 and address type 3 with a one-byte
        // length, then the port big-endian; 443 becomes 0x01 0xBB.
        out.write(byteArrayOf(5, 1, 0, 3, hb.size.toByte()) + hb +
            byteArrayOf((port shr 8).toByte(), port.toByte()))
        out.flush()
        val head = readN(input, 4)
        val rep = head[1].toInt() and 0xff
        if (rep != 0) throw IOException("代理端口连不上目标（SOCKS5 应答 $rep）")
        // The reply ends with a bound address sized by its type plus a 2-byte port. It is drained
        // so the next byte read comes from the target; an IPv4 reply drains 6 bytes.
        val rest = when (head[3].toInt()) {
            1 -> 4; 3 -> readN(input, 1)[0].toInt() and 0xff; 4 -> 16
            else -> throw IOException("SOCKS5 应答的地址类型不对")
        } + 2
        readN(input, rest)
    }

    // ---- HTTP/1.1 response ----

    private fun readResponse(input: InputStream, maxBody: Int, headOnly: Boolean = false): HttpResponse {
        val status = readLine(input) ?: throw IOException("没有回应")
        // The code is the second space-separated field, so "HTTP/1.1 200 OK" gives 200, while
        // "HTTP/1.1 OK" fails the check below.
        val code = status.split(' ', limit = 3).getOrNull(1)?.toIntOrNull()
        if (!status.startsWith("HTTP/") || code == null) throw IOException("回应不是 HTTP")

        val headers = LinkedHashMap<String, MutableList<String>>()
        while (true) {
            val line = readLine(input) ?: throw IOException("回应头没读完")
            if (line.isEmpty()) break
            val k = line.indexOf(':')
            // Lines with no colon, or a colon first, are skipped. Names keep the case sent, and
            // repeated names collect their values in arrival order.
            if (k > 0) headers.getOrPut(line.substring(0, k).trim()) { mutableListOf() }
                .add(line.substring(k + 1).trim())
        }

        val body = ByteArrayOutputStream()
        // No body is read for 1xx, 204, 304 or a reply to HEAD.
        if (headOnly || code == 204 || code == 304 || code in 100..199) {
            // no body
        } else {
            val te = headers.headerFirst("Transfer-Encoding")
            // Chunked framing wins when both Transfer-Encoding and Content-Length are present.
            if (te != null && te.contains("chunked", true)) {
                while (true) {
                    val sizeLine = readLine(input) ?: throw IOException("chunked 没读完")
                    // The size is hex, and extensions after ';' are dropped, so "1a;x=y" means 26
                    // bytes.
                    val size = sizeLine.substringBefore(';').trim().toIntOrNull(16)
                        ?: throw IOException("chunked 写法不对")
                    // A zero-size chunk ends the body, and trailer lines are read and discarded up
                    // to the blank line or EOF.
                    if (size == 0) { while (true) { val l = readLine(input) ?: break; if (l.isEmpty()) break }; break }
                    if (body.size() + size > maxBody) throw IOException("回应太大")
                    // The extra readLine consumes the line break that follows each chunk's data.
                    body.write(readN(input, size)); readLine(input)
                }
            } else {
                val cl = headers.headerFirst("Content-Length")
                if (cl == null) {
                    // close-delimited: read to EOF, with the same ceiling
                    val buf = ByteArray(16 * 1024); while (true) {
                        // With no length and no chunking, EOF ends the body. The limit is checked
                        // before each write, so a body of exactly maxBody bytes still passes.
                        val n = input.read(buf); if (n < 0) break
                        if (body.size() + n > maxBody) throw IOException("回应太大"); body.write(buf, 0, n)
                    }
                } else {
                    val len = cl.toLongOrNull() ?: throw IOException("Content-Length 不对")
                    // The length is compared as a Long before the Int conversion, so with the
                    // default limit 8 MiB plus one byte fails here.
                    if (len > maxBody) throw IOException("回应太大")
                    body.write(readN(input, len.toInt()))
                }
            }
        }
        return HttpResponse(code, headers, body.toByteArray())
    }

    internal fun readN(input: InputStream, n: Int): ByteArray {
        val b = ByteArray(n); var off = 0
        // read may return fewer bytes than asked, so this loops until n bytes arrive; n of 0
        // returns an empty array at once.
        while (off < n) { val r = input.read(b, off, n - off); if (r < 0) throw IOException("连接提前断了"); off += r }
        return b
    }

    /** Returns null at EOF with nothing read — distinguishes "no response" from a half one. */
    internal fun readLine(input: InputStream): String? {
        val out = ByteArrayOutputStream()
        while (true) {
            val c = input.read()
            if (c < 0) return if (out.size() == 0) null else throw IOException("连接提前断了")
            // ISO-8859-1 maps each byte to one char, and a bare LF ends a line just as CRLF does.
            if (c == '\n'.code) return out.toString(Charsets.ISO_8859_1.name()).removeSuffix("\r")
            // The size is checked before each write, so a line fails only once it already holds
            // more than 64 KiB.
            if (out.size() > 64 * 1024) throw IOException("一行太长")
            out.write(c)
        }
    }

    /**
     * Returns the first value of the first name that matches case-insensitively, or null when none
     * does.
     */
    private fun Map<String, List<String>>.headerFirst(name: String): String? =
        entries.firstOrNull { it.key.equals(name, true) }?.value?.firstOrNull()
}
