/*
 * Opens a Windows named pipe as a `HelperLink`, retrying while the pipe is busy and mapping
 * failures to `HelperException` codes. `PipeLink` wraps one `AsynchronousFileChannel` behind
 * blocking streams. Each read or write starts an asynchronous operation and blocks in `await`,
 * which turns a peer disconnect into null: reads then report end of stream and writes throw.
 */
package com.calvovex.client.desktop.os.windows

import com.calvovex.client.desktop.helper.HelperException
import com.calvovex.client.desktop.helper.HelperLink
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.ByteBuffer
import java.nio.channels.AsynchronousCloseException
import java.nio.channels.AsynchronousFileChannel
import java.nio.channels.ClosedChannelException
import java.nio.file.AccessDeniedException
import java.nio.file.FileSystemException
import java.nio.file.NoSuchFileException
import java.nio.file.Path
import java.nio.file.StandardOpenOption
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

/**
 * 管道客户端：连已常驻的特权进程。Windows 命名管道是 duplex 字节流。
 * 用 [AsynchronousFileChannel] 拿异步通道，字节表面做成 [InputStream]/[OutputStream]，
 * 上层只看到 [HelperLink]。
 */
object WinPipe {
    /**
     * 连 [name]（`\\.\pipe\...` 绝对形，会把 `/` 归一成 `\`，用正斜杠也行）。
     *
     * @param busyWaitMs 打开失败（非拒绝、非不存在）时重试的总时长，毫秒。
     */
    fun open(name: String, busyWaitMs: Long = 2000): HelperLink {
        val p = Path.of(name.replace('/', '\\'))
        // Example: the default 2000 ms becomes 2,000,000,000 ns, which with 50 ms sleeps allows
        // roughly 40 attempts.
        val deadline = System.nanoTime() + busyWaitMs * 1_000_000
        while (true) {
            // The catch order matters: `AccessDeniedException` and `NoSuchFileException` extend
            // `FileSystemException`, so they must come first or they would fall into the retry
            // branch.
            try {
                val ch = AsynchronousFileChannel.open(
                    p,
                    StandardOpenOption.READ,
                    StandardOpenOption.WRITE,
                )
                return PipeLink(ch)
            } catch (e: AccessDeniedException) {
                // 当前 Windows 用户无权访问管道。
                throw HelperException("forbidden", "这个 Windows 用户不能用 CalvoVex 的后台服务（装的时候没有记下这个用户）")
            } catch (e: NoSuchFileException) {
                // helper 压根没在 → 直接报，不重试。
                throw HelperException("not_running", "CalvoVex 的后台服务没在运行")
            } catch (e: FileSystemException) {
                // 其它过渡错误（如管道忙）→ 再试到 deadline。
                if (System.nanoTime() > deadline) {
                    throw HelperException("io", "连不上 CalvoVex 的后台服务：${e.reason ?: e.message}")
                }
                Thread.sleep(50)
            }
        }
    }

    /** 把 [AsynchronousFileChannel] 包成 duplex 字节流；close 关掉整条通道。 */
    private class PipeLink(private val ch: AsynchronousFileChannel) : HelperLink {
        override val input: InputStream = object : InputStream() {
            override fun read(): Int {
                val one = ByteArray(1)
                // The mask maps the byte to 0..255, so a data byte 0xFF returns 255 and is not
                // confused with the -1 end of stream.
                return if (read(one, 0, 1) < 0) -1 else one[0].toInt() and 0xff
            }
            override fun read(b: ByteArray, off: Int, len: Int): Int {
                if (len == 0) return 0
                val buf = ByteBuffer.wrap(b, off, len)
                while (true) {
                    // A null from `await` means the peer ended the pipe, which is reported here as
                    // end of stream.
                    val n = await(ch.read(buf, 0L)) ?: return -1
                    if (n < 0) return -1
                    if (n > 0) return n
                    // n == 0（管道空且未 EOF）→ 重试，避免把空读翻译成 EOF
                }
            }
        }
        override val output: OutputStream = object : OutputStream() {
            override fun write(b: Int) { write(byteArrayOf(b.toByte())) }
            override fun write(b: ByteArray, off: Int, len: Int) {
                val buf = ByteBuffer.wrap(b, off, len)
                // A write may consume only part of the buffer. The buffer position advances, so
                // the loop sends the remainder until nothing is left.
                while (buf.hasRemaining()) {
                    // Unlike read, a disconnected peer is an error here, because the remaining
                    // bytes cannot be delivered.
                    await(ch.write(buf, 0L)) ?: throw IOException("管道断了")
                }
            }
        }
        override fun close() { ch.close() }

        /** 阻塞等异步 IO 完成；对端断开管道 → null（让 read 返 -1）。 */
        private fun await(f: Future<Int>): Int? = try {
            f.get()
        } catch (e: ExecutionException) {
            val c = e.cause
            when {
                // A channel closed on this side, for example by `close()` from another thread, is
                // an error rather than end of stream.
                c is AsynchronousCloseException || c is ClosedChannelException -> throw IOException("连接已关", c)
                c is IOException && brokenPipe(c) -> null
                c is IOException -> throw c
                else -> throw IOException(c)
            }
        } catch (e: InterruptedException) {
            // Restores the interrupt flag for the caller and closes the channel, so the link
            // cannot be used afterwards.
            Thread.currentThread().interrupt(); ch.close(); throw IOException("被打断了", e)
        }

        /** 管道对端断开的几种中英文报错，按关键词不分大小写查。 */
        private fun brokenPipe(e: IOException): Boolean {
            val m = e.message.orEmpty()
            val ss = listOf("pipe has been ended", "pipe is being closed", "No process is on the other end",
                "管道已结束", "管道正在被关闭", "管道的另一端上无任何进程")
            // Only the listed English and Chinese texts count as a disconnect; `await` rethrows
            // any other `IOException`.
            return ss.any { m.contains(it, ignoreCase = true) }
        }
    }
}
