/*
 * Opens resumable downloads through whatever proxy endpoint the supplier returns at call time, so
 * availability and the open path both follow the latest value. open runs on the IO dispatcher: it
 * builds the header list from the caller's headers, forces its own via marker and identity
 * encoding, and adds range headers when resuming. It then hands the list to TunnelStream and turns
 * any IOException into a DownloadIoException.
 */
package com.calvovex.client.core.engine

import com.calvovex.client.core.update.DownloadChannel
import com.calvovex.client.core.update.DownloadIoException
import com.calvovex.client.core.update.DownloadResponse
import com.calvovex.client.core.update.DownloadVia
import com.calvovex.client.engine.net.ProxyEndpoint
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 走隧道的下载通道：下载请求经 [TunnelStream] 通过当前代理发出。
 * 没拿到代理 → available() 就是 false。
 */
class TunnelDownloadChannel(
    private val proxy: () -> ProxyEndpoint?,
    private val headers: () -> Map<String, String>,
) : DownloadChannel {
    override val via: DownloadVia = DownloadVia.Tunnel
    override fun available(): Boolean = proxy() != null

    override suspend fun open(url: String, offset: Long, ifRange: String?): DownloadResponse =
        withContext(Dispatchers.IO) {
            val p = proxy() ?: throw DownloadIoException("没连着我们的服务")
            val h = buildList {
                // X-NM-Via 由本通道统一设置，调用方给的同名头丢掉
                headers().forEach { (k, v) ->
                    if (!k.equals("X-NM-Via", true)) add(k to v)
                }
                add("X-NM-Via" to "calvovex")
                add("Accept-Encoding" to "identity")
                // An offset of 0 sends neither Range nor If-Range; an offset of 1024 sends
                // "bytes=1024-", an open-ended range starting at byte 1024.
                if (offset > 0) {
                    add("Range" to "bytes=$offset-")
                    ifRange?.let { add("If-Range" to it) }
                }
            }
            try {
                TunnelStream.open(url, h, p)
            } catch (e: IOException) {
                throw DownloadIoException(e.message ?: "隧道没回应", e)
            }
        }
}
