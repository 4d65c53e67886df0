/*
 * A download file at a path that grows by appends and can be reset, hashed as SHA-256 hex, or
 * deleted.
 */
package com.calvovex.client.core.update

interface PartialFile {
    val path: String
    fun length(): Long
    fun append(buf: ByteArray, len: Int)
    @Throws(StorageException::class)
    fun reset()
    /** SHA-256 содержимого (hex). */
    fun sha256Hex(): String
    fun delete()
    fun close() {}
}
