/*
 * Connects to a helper through a Unix domain socket path and turns each connection failure into a
 * HelperException code. The path is checked before a channel is opened. Every failure branch
 * closes the channel before throwing. On success, the returned link's two streams both read from
 * and write to the one channel, so closing the link ends both directions.
 */
package com.calvovex.client.desktop.os

import com.calvovex.client.desktop.helper.HelperException
import com.calvovex.client.desktop.helper.HelperLink
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.ConnectException
import java.net.StandardProtocolFamily
import java.net.UnixDomainSocketAddress
import java.nio.channels.Channels
import java.nio.channels.SocketChannel
import java.nio.file.Files
import java.nio.file.Path

/**
 * 连 Unix domain socket 上的 helper。文件不存在/连接被拒 → not_running；
 * 权限不够 → forbidden；其余 IO 错 → io。
 */
object UnixSocketLink {
    fun open(path: String): HelperLink {
        val p = Path.of(path)
        // The file can still vanish between this check and connect; the "No such file" branch
        // below handles that case.
        if (!Files.exists(p)) throw HelperException("not_running", "后台服务没在运行（$path 不在）")
        val ch = SocketChannel.open(StandardProtocolFamily.UNIX)
        try {
            ch.connect(UnixDomainSocketAddress.of(p))
        } catch (e: ConnectException) {
            // ConnectException is a subclass of IOException, so it must be caught first to map it
            // to not_running.
            ch.close(); throw HelperException("not_running", "后台服务没在运行（${e.message}）")
        } catch (e: IOException) {
            ch.close()
            // The mapping relies on message text. A null message becomes empty and falls through
            // to io.
            val m = e.message ?: ""
            throw when {
                m.contains("Permission denied", ignoreCase = true) ->
                    HelperException("forbidden", "没有权限连后台服务（$m）")
                m.contains("No such file", ignoreCase = true) || m.contains("refused", ignoreCase = true) ->
                    HelperException("not_running", "后台服务没在运行（$m）")
                else -> HelperException("io", "连不上后台服务：$m")
            }
        }
        return object : HelperLink {
            /**
             * Streams from Channels close the underlying channel when they are closed.
             */
            override val input: InputStream = Channels.newInputStream(ch)
            override val output: OutputStream = Channels.newOutputStream(ch)
            override fun close() = ch.close()
        }
    }
}
