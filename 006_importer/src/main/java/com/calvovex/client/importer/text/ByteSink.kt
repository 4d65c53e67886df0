/*
 * Collects bytes in an array that grows on demand; toByteArray returns a copy of only the written
 * prefix.
 */
package com.calvovex.client.importer.text

/** Growable byte buffer. */
internal class ByteSink(initial: Int = 32) {
    private var buf = ByteArray(maxOf(initial, 16))
    var size = 0
        private set

    fun write(b: Int) {
        ensure(size + 1)
        buf[size++] = b.toByte()
    }

    fun write(bytes: ByteArray, offset: Int = 0, length: Int = bytes.size - offset) {
        ensure(size + length)
        bytes.copyInto(buf, size, offset, offset + length)
        size += length
    }

    private fun ensure(n: Int) {
        // Grows to at least n, or to double the current size when that is larger, so repeated
        // single-byte writes stay cheap.
        if (n > buf.size) buf = buf.copyOf(maxOf(n, buf.size * 2))
    }

    fun toByteArray(): ByteArray = buf.copyOf(size)
}
