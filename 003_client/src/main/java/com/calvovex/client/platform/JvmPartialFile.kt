/*
 * Holds a partially downloaded file. append opens an append-mode stream on its first write and
 * keeps it until close, reset, delete or hashing closes it. A failed write closes the stream, so
 * the next append reopens in append mode and continues after the bytes already on disk.
 */
package com.calvovex.client.platform

import com.calvovex.client.core.update.PartialFile
import com.calvovex.client.core.update.StorageException
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest

/** JVM/桌面的 [PartialFile]：懒开追加流，sha 用 Java 的 MessageDigest。 */
internal class JvmPartialFile(private val f: File) : PartialFile {
    private var out: FileOutputStream? = null

    override val path: String get() = f.absolutePath
    /**
     * A missing file counts as 0 bytes, so the download starts from the beginning.
     */
    override fun length(): Long = if (f.exists()) f.length() else 0L

    override fun append(buf: ByteArray, len: Int) {
        try {
            (out ?: run { f.parentFile?.mkdirs(); FileOutputStream(f, true).also { out = it } }).write(buf, 0, len)
        } catch (e: IOException) {
            close()                        // 写出错：关流，下轮重开追加（已落盘为续传底）
            throw StorageException(e.message ?: "写不进去", e)
        }
    }

    @Throws(StorageException::class)
    override fun reset() {
        close()
        try {
            f.parentFile?.mkdirs()
            // Opening without append truncates the file to zero length, and creates it if it is
            // absent.
            FileOutputStream(f, false).close()   // 截断到 0（全新开始）
        } catch (e: IOException) {
            throw StorageException(e.message ?: "写不进去", e)
        }
    }

    override fun sha256Hex(): String {
        close()   // 哈希前必须刷缓冲到盘上
        val md = MessageDigest.getInstance("SHA-256")
        f.inputStream().use { ins ->
            val buf = ByteArray(256 * 1024)
            while (true) {
                val n = ins.read(buf)
                if (n < 0) break
                md.update(buf, 0, n)
            }
        }
        // Each byte becomes two lowercase hex digits, for example -1 gives "ff", so the result is
        // always 64 characters long.
        return md.digest().joinToString("") { "%02x".format(it) }
    }

    override fun delete() {
        close()
        f.delete()
    }

    override fun close() {
        // Errors on close are ignored, and the stream is dropped either way, so the next append
        // opens a new one.
        runCatching { out?.close() }
        out = null
    }
}
