/*
 * Fetches a subscription URL over HttpURLConnection, optionally through an HTTP or SOCKS proxy,
 * and reports either the raw status, headers and body, a too-large marker, or a classified
 * failure. getBlocking loops one hop per iteration, following 3xx Location headers by hand up to
 * the request's redirect limit, then reads a capped and possibly gzip-decoded body. Each
 * IOException is mapped by classify to a FetchFailure with a user-facing Chinese message. The
 * top-level helpers build a SubscriptionClient on this transport and offer a blocking fetch.
 */
package com.calvovex.client.importer.subscription

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.MalformedURLException
import java.net.NoRouteToHostException
import java.net.Proxy
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import java.security.cert.CertificateException
import java.util.zip.GZIPInputStream

import javax.net.ssl.SSLException
import javax.net.ssl.SSLPeerUnverifiedException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.runInterruptible

/**
 * 基于 [HttpURLConnection] 的传输。
 *
 * 自动重定向关掉、手动跟，最多跟 `maxRedirects` 次。
 */
class JvmSubscriptionTransport : SubscriptionTransport {

    /**
     * runInterruptible moves the blocking call onto the IO dispatcher, so cancelling the coroutine
     * interrupts the thread stuck in network I/O.
     */
    override suspend fun get(request: TransportRequest): TransportResult =
        runInterruptible(Dispatchers.IO) { getBlocking(request) }

    fun getBlocking(request: TransportRequest): TransportResult {
        val javaProxy = request.proxy?.toJavaProxy()
        var current = request.url
        var redirects = 0
        while (true) {
            val conn = try {
                val url = URL(current)
                (if (javaProxy != null) url.openConnection(javaProxy) else url.openConnection())
                    // A URL whose scheme opens a connection that is not HttpURLConnection is
                    // reported as BAD_URL, the same as a malformed URL.
                    as? HttpURLConnection
                    ?: return TransportResult.Failed(
                        FetchOutcome.Failure(FetchFailure.BAD_URL, "订阅地址写法不对"),
                    )
            } catch (e: MalformedURLException) {
                return TransportResult.Failed(
                    FetchOutcome.Failure(FetchFailure.BAD_URL, "订阅地址写法不对"),
                )
            } catch (e: IOException) {
                // openConnection can throw an IOException before any request is sent; it gets the
                // same classification as failures during the exchange.
                return TransportResult.Failed(classify(e))
            }
            try {
                conn.instanceFollowRedirects = false
                conn.connectTimeout = request.connectTimeoutMs
                conn.readTimeout = request.readTimeoutMs
                request.headers.forEach { (k, v) -> conn.setRequestProperty(k, v) }

                val code = conn.responseCode
                if (code in 300..399 && redirects < request.maxRedirects) {
                    val next = conn.getHeaderField("Location")
                    if (next != null) {
                        current = URL(URL(current), next).toString()
                        redirects++
                        continue
                    }
                }
                if (code !in 200..299) {
                    // Non-2xx bodies are never read; callers get only the status and headers.
                    return TransportResult.Response(code, headers(conn), ByteArray(0))
                }
                // contentLengthLong is -1 when the length is unknown, which passes this check and
                // leaves the streaming cap in readLimited as the only limit.
                val declared = conn.contentLengthLong
                if (declared > request.maxBytes) return TransportResult.TooLarge
                val gzip = conn.contentEncoding.equals("gzip", ignoreCase = true)
                // With gzip the cap counts decompressed bytes, so a small compressed body that
                // expands past maxBytes still yields TooLarge.
                val body = conn.inputStream.readLimited(gzip, request.maxBytes)
                    ?: return TransportResult.TooLarge
                return TransportResult.Response(code, headers(conn), body)
            } catch (e: IOException) {
                return TransportResult.Failed(classify(e))
            } finally {
                // finally also runs on continue, so each hop's connection is closed before the
                // next one opens.
                conn.disconnect()
            }
        }
    }

    /**
     * headerFields keys the status line under null; it is dropped, and mapKeys narrows the key
     * type to non-null String.
     */
    private fun headers(conn: HttpURLConnection): Map<String, List<String>> =
        conn.headerFields
            .filterKeys { it != null }
            .mapKeys { it.key }

    private fun InputStream.readLimited(gzip: Boolean, maxBytes: Int): ByteArray? {
        val source = if (gzip) GZIPInputStream(this) else this
        source.use { input ->
            val out = ByteArrayOutputStream()
            val buf = ByteArray(16 * 1024)
            while (true) {
                val n = input.read(buf)
                // A negative read means end of stream, so everything read so far is returned as
                // the body.
                if (n < 0) return out.toByteArray()
                out.write(buf, 0, n)
                // 读到的内容（解压后）超过上限就放弃
                if (out.size() > maxBytes) return null
            }
        }
    }

    companion object {

        /** 把异常分类成用户看得懂的失败。 */
        fun classify(e: IOException): FetchOutcome.Failure {
            // Order matters here. The peer-unverified exception is an SSLException subtype, so it
            // must be matched before the general SSLException branch.
            return when {
                // SocketTimeoutException covers both the connect and read timeouts that were set
                // on the connection.
                e is SocketTimeoutException ->
                    FetchOutcome.Failure(FetchFailure.TIMEOUT, "连不上订阅地址（超时）。可能是网络问题，也可能这个地址要先连上代理才能打开")
                e is UnknownHostException ->
                    FetchOutcome.Failure(FetchFailure.DNS, "找不到订阅地址的服务器（域名解析不了）。可能是网络问题，也可能这个地址要先连上代理才能打开")
                e is SSLPeerUnverifiedException ->
                    FetchOutcome.Failure(FetchFailure.CERTIFICATE, "订阅地址的证书有问题，已经停止更新")
                // A plain SSLException is treated as a certificate problem only when its cause is
                // a CertificateException; otherwise it is a retryable connection failure.
                e is SSLException ->
                    if (e.cause is CertificateException)
                        FetchOutcome.Failure(FetchFailure.CERTIFICATE, "订阅地址的证书有问题，已经停止更新")
                    else
                        FetchOutcome.Failure(FetchFailure.CONNECT, "连不上订阅地址（加密连接断了）。可能是网络问题，稍后会自动再试")
                e is ConnectException || e is NoRouteToHostException ->
                    FetchOutcome.Failure(FetchFailure.CONNECT, "连不上订阅地址。可能是网络问题，也可能这个地址要先连上代理才能打开")
                else ->
                    FetchOutcome.Failure(FetchFailure.CONNECT, "连不上订阅地址（" + e.javaClass.simpleName + "）。稍后会自动再试")
            }
        }
    }
}

/** 转成 [java.net.Proxy]。 */
fun ProxyAddress.toJavaProxy(): Proxy =
    Proxy(
        if (kind == ProxyAddress.Kind.Http)
            Proxy.Type.HTTP else Proxy.Type.SOCKS,
        InetSocketAddress(host, port),
    )

/**
 * Builds a SubscriptionClient backed by JvmSubscriptionTransport, with a 10-second connect timeout
 * and a 20-second read timeout by default.
 */
fun SubscriptionClient(
    userAgent: String = SubscriptionClient.DEFAULT_USER_AGENT,
    connectTimeoutMs: Int = 10_000,
    readTimeoutMs: Int = 20_000,
    maxBytes: Int = SubscriptionClient.DEFAULT_MAX_BYTES,
): SubscriptionClient =
    SubscriptionClient(JvmSubscriptionTransport(), userAgent, connectTimeoutMs, readTimeoutMs, maxBytes)

fun SubscriptionClient.Companion.classify(e: IOException): FetchOutcome.Failure = JvmSubscriptionTransport.classify(e)

/**
 * runBlocking blocks the calling thread until fetch completes, so this should not be called from a
 * coroutine or a thread that must stay responsive.
 */
fun SubscriptionClient.fetchBlocking(
    url: String,
    proxy: ProxyAddress? = null,
): FetchOutcome = runBlocking { fetch(url, proxy) }
