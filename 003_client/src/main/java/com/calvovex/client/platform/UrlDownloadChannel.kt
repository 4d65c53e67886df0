/*
 * Opens one direct HTTP download that can resume from a byte offset, and returns its status,
 * headers and a body stream as a DownloadResponse. Setup and transport failures surface as
 * DownloadIoException, and the connection is disconnected once it exists; HTTP error statuses are
 * returned, not thrown.
 */
package com.calvovex.client.platform

import com.calvovex.client.core.update.DownloadChannel
import com.calvovex.client.core.update.DownloadIoException
import com.calvovex.client.core.update.DownloadResponse
import com.calvovex.client.core.update.DownloadVia
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * 直连下载。
 */
class UrlDownloadChannel(private val headers: () -> Map<String, String>) : DownloadChannel {
    override val via = DownloadVia.Direct
    override fun available() = true

    override suspend fun open(url: String, offset: Long, ifRange: String?): DownloadResponse {
        val conn = (try {
            URL(url).openConnection() as? HttpURLConnection
        } catch (e: IOException) {
            throw DownloadIoException(e.message ?: "地址不对", e)
        }) ?: throw DownloadIoException("不是 http 地址")

        // Redirects are not followed, so a 3xx reaches the caller unchanged.
        conn.instanceFollowRedirects = false
        conn.useCaches = false
        conn.connectTimeout = 10_000
        conn.readTimeout = 20_000
        headers().forEach { (k, v) -> conn.setRequestProperty(k, v) }
        // 不要压缩：续传的偏移量按原始字节算。
        conn.setRequestProperty("Accept-Encoding", "identity")
        // With offset 1000 this sends "Range: bytes=1000-". If-Range, when given, asks the server
        // for the whole file if the resource has changed. Offset 0 fetches from the start.
        if (offset > 0) {
            conn.setRequestProperty("Range", "bytes=$offset-")
            ifRange?.let { conn.setRequestProperty("If-Range", it) }
        }

        val status = try {
            conn.responseCode
        } catch (e: IOException) {
            conn.disconnect()
            throw DownloadIoException(e.message ?: "没有回应", e)
        }
        // 低于 100 的状态码（含读不出状态行时的 -1）不是 HTTP 回应。
        if (status < 100) {
            conn.disconnect()
            throw DownloadIoException("回应不是 HTTP")
        }
        // Each header keeps only its first value, or "" for an empty list.
        val head = conn.headerFields.filterKeys { it != null }.mapValues { it.value.firstOrNull() ?: "" }
        val stream = try {
            if (status >= 400) conn.errorStream else conn.inputStream
        } catch (e: IOException) {
            // An unreadable stream is a download failure.
            conn.disconnect()
            throw DownloadIoException(e.message ?: "读不到回应内容", e)
        }
        // Closing the StreamSource disconnects, so the caller now owns the connection.
        return DownloadResponse(status, head, StreamSource(stream) { conn.disconnect() })
    }
}
