/*
 * Adapts an InputStream, which may be absent, to the update code's ByteSource. Download callers
 * then see one exception type: an IOException from read surfaces as DownloadIoException with its
 * cause kept.
 */
package com.calvovex.client.platform

import com.calvovex.client.core.update.ByteSource
import com.calvovex.client.core.update.DownloadIoException
import java.io.IOException
import java.io.InputStream

/**
 * 一路 InputStream。input 为 null 时直接读到尽头；关闭时先关流、再调 onClose，两步的异常都吞掉。
 */
class StreamSource(private val input: InputStream?, private val onClose: () -> Unit = {}) : ByteSource {
    override suspend fun read(buf: ByteArray): Int =
        try { input?.read(buf) ?: -1 } catch (e: IOException) {
            throw DownloadIoException(e.message ?: "连接断了", e)
        }

    override fun close() {
        runCatching { input?.close() }
        // Runs even when closing the stream threw, so a disconnect callback still fires.
        runCatching { onClose() }
    }
}
