package com.calvovex.client.core.update

/**
 * Everything is keyed by build number; purgeExcept keeps only one build's files.
 */
interface DownloadStorage {
    /** Временный файл для [build]. */
    fun file(build: Int): PartialFile
    fun readMeta(build: Int): String?
    fun writeMeta(build: Int, meta: String)
    /** Удалить всё, кроме файлов [build]. */
    fun purgeExcept(build: Int)
}
