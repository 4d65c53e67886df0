/*
 * Runs one HttpRequest over HttpURLConnection on the IO dispatcher, where runInterruptible lets
 * coroutine cancellation interrupt the blocking thread. Failures are split by whether the server
 * may have seen the request: URL and connect errors carry maybeSent = false, and write and read
 * errors carry maybeSent = true. Any HTTP status, including 4xx and 5xx, comes back as an
 * HttpResult rather than an exception.
 */
package com.calvovex.client.platform

import java.io.IOException
import java.net.HttpRetryException
import java.net.HttpURLConnection
import java.net.URI
import java.util.LinkedHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible

/**
 * 基于 HttpURLConnection 的 HTTP 传输，在 Dispatchers.IO 上可中断地执行。
 */
class UrlConnectionTransport : HttpTransport {

    override suspend fun execute(request: HttpRequest): HttpResult =
        runInterruptible(Dispatchers.IO) {
            // A malformed URL or a non-HTTP scheme fails before anything is sent, hence maybeSent =
            // false.
            val conn = (try {
                // as? gives null for non-HTTP connections such as a file: URL, and that null
                // becomes the "not an http address" error below.
                URI(request.url).toURL().openConnection() as? HttpURLConnection
            } catch (e: Exception) {
                throw NetworkUnavailableException(e.message ?: e.javaClass.simpleName, e, maybeSent = false)
            }) ?: throw NetworkUnavailableException("不是 http 地址：${request.url}", maybeSent = false)

            try {
                conn.requestMethod = request.method
                conn.instanceFollowRedirects = request.followRedirects
                conn.useCaches = false
                conn.connectTimeout = request.connectTimeoutMs
                conn.readTimeout = request.readTimeoutMs
                request.headers.forEach { (k, v) -> conn.setRequestProperty(k, v) }
                val body = request.body
                // doOutput must be set before connect so the body can be written afterwards; a
                // null body sends nothing.
                if (body != null) conn.doOutput = true

                try {
                    conn.connect()
                } catch (e: IOException) {
                    throw NetworkUnavailableException(e.message ?: e.javaClass.simpleName, e, maybeSent = false)
                }

                // From here on the server may have seen the request, so IO errors report maybeSent =
                // true.
                try {
                    // use closes the output stream after writing; reading responseCode then
                    // completes the exchange and blocks until the status line arrives.
                    if (body != null) conn.outputStream.use { it.write(body) }
                    val status = conn.responseCode
                    // For status 400 and above the body comes from errorStream, which can be null
                    // and then yields an empty byte array.
                    val stream = if (status >= 400) conn.errorStream else conn.inputStream
                    val bytes = stream?.use { it.readBytes() } ?: ByteArray(0)
                    val headers = LinkedHashMap<String, List<String>>()
                    // In headerFields the null key holds the status line, so it is dropped here.
                    conn.headerFields?.forEach { (k, v) -> if (k != null) headers[k] = v }
                    HttpResult(status, headers, bytes)
                } catch (e: HttpRetryException) {
                    // 带着状态码的 HttpRetryException 是一种回应，不算网络不通。
                    HttpResult(e.responseCode(), emptyMap(), ByteArray(0))
                } catch (e: IOException) {
                    throw NetworkUnavailableException(e.message ?: e.javaClass.simpleName, e, maybeSent = true)
                }
            } catch (e: NetworkUnavailableException) {
                // The connection is dropped only on failure; successful results, including the
                // HttpRetryException case, return without disconnect.
                conn.disconnect()
                throw e
            }
        }
}
