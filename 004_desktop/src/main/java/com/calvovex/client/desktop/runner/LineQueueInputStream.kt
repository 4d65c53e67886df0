/*
 * Turns lines from a producer into a blocking byte stream. offer() and end() enqueue UTF-8 chunks
 * or the shared empty EOF marker. Both read() methods call fill(), which serves the current chunk
 * until it is spent and then blocks for the next one; after the marker, reads return -1.
 */
package com.calvovex.client.desktop.runner

import java.io.InputStream
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * 按行入队的阻塞输入流：offer(line) 入队，end() 标记 EOF。
 */
class LineQueueInputStream : InputStream() {
    private companion object {
        val EOF = ByteArray(0)
    }

    private val queue = LinkedBlockingQueue<ByteArray>()
    private var cur: ByteArray? = null
    private var pos = 0
    @Volatile var eofReached = false
        private set

    fun offer(line: String) {
        // Any trailing run of CR/LF is cut and exactly one LF is added, so "a\r\n" and "a" both
        // become "a\n".
        val str = line.trimEnd('\n', '\r') + "\n"
        queue.put(str.toByteArray(Charsets.UTF_8))
    }

    fun end() {
        queue.put(EOF)
    }

    private fun fill(): Boolean {
        while (true) {
            val bufRef = cur
            if (bufRef != null && pos < bufRef.size) return true
            if (eofReached) return false
            val next = queue.poll(1, TimeUnit.HOURS) ?: continue
            // The check is by identity, and an offered empty line still becomes "\n", so only
            // end() can stop the stream.
            if (next === EOF) {
                eofReached = true
                return false
            }
            cur = next
            pos = 0
        }
    }

    override fun read(): Int {
        if (!fill()) return -1
        return cur!!.also { pos++ }[pos - 1].toInt() and 0xFF
    }

    override fun read(b: ByteArray, off: Int, len: Int): Int {
        if (len == 0) return 0
        if (!fill()) return -1
        val c = cur!!
        // It never copies past the current line, so one call returns at most one line's remaining
        // bytes.
        val n = minOf(len, c.size - pos)
        System.arraycopy(c, pos, b, off, n)
        pos += n
        return n
    }

    override fun available(): Int = cur?.let { it.size - pos } ?: 0
}
