package com.calvovex.client.core.update

/** A forward-only byte stream behind a channel. */
interface ByteSource {
    /** Reads into [buf]; returns the count read. */
    suspend fun read(buf: ByteArray): Int
    /**
     * Releases the byte stream; reads after closing have no defined result here.
     */
    fun close()
}
