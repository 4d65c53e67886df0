package com.calvovex.client.platform

import com.calvovex.client.core.update.DownloadStorage
import com.calvovex.client.core.update.PartialFile
import com.calvovex.client.core.update.StorageException
import java.io.File
import java.io.IOException

/**
 * [DownloadStorage] 的 JVM 实现，基于 `java.io.File`。
 */
class FileDownloadStorage(
    private val dir: File,
    private val ext: String = "apk",
) : DownloadStorage {

    /**
     * Build 42 with the default ext maps to "calvovex-42.apk".
     */
    override fun file(build: Int): PartialFile = JvmPartialFile(File(dir, "calvovex-$build.$ext"))

    /**
     * A missing or unreadable meta file gives null instead of throwing.
     */
    override fun readMeta(build: Int): String? = runCatching {
        meta(build).takeIf { it.exists() }?.readText()
    }.getOrNull()

    override fun writeMeta(build: Int, meta: String) {
        try {
            // The directory may not exist yet, and writeText would fail without it.
            dir.mkdirs()
            meta(build).writeText(meta)
        } catch (e: IOException) {
            throw StorageException(e.message ?: "写不进去", e)
        }
    }

    /**
     * Keeps only names starting "calvovex-<build>.", so the download and its .meta survive; build
     * 4 does not spare "calvovex-42.apk". Failed deletes are ignored.
     */
    override fun purgeExcept(build: Int) {
        dir.listFiles()?.forEach { f ->
            if (!f.name.startsWith("calvovex-$build.")) f.delete()
        }
    }

    private fun meta(build: Int) = File(dir, "calvovex-$build.meta")
}
