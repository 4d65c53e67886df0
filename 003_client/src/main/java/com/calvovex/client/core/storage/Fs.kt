package com.calvovex.client.core.storage

import kotlinx.io.buffered
import kotlinx.io.files.Path
import kotlinx.io.files.SystemFileSystem
import kotlinx.io.readByteArray

/**
 * Thin file facade over kotlinx-io's SystemFileSystem. Paths are plain strings.
 */
object Fs {
    fun exists(path: String): Boolean = SystemFileSystem.exists(Path(path))

    /**
     * Throws if the file is missing or unreadable; unlike delete and list, failures here reach the
     * caller.
     */
    fun read(path: String): ByteArray =
        SystemFileSystem.source(Path(path)).buffered().use { it.readByteArray() }

    fun write(path: String, bytes: ByteArray) {
        // Parent directories are created first so writing into a new directory does not fail.
        Path(path).parent?.let { SystemFileSystem.createDirectories(it) }
        // Replaces any existing content rather than appending.
        SystemFileSystem.sink(Path(path)).buffered().use { it.write(bytes) }
    }

    /** Write to a sibling temp file then atomic-move into place. */
    fun writeAtomic(path: String, bytes: ByteArray) {
        // The temp file sits beside the target so the move stays on one file system; a leftover
        // .tmp is overwritten on the next call.
        val tmp = "$path.tmp"
        write(tmp, bytes)
        try {
            SystemFileSystem.atomicMove(Path(tmp), Path(path))
        } catch (_: Exception) {
            // The move failed: remove the existing target and retry once.
            delete(path)
            // If this second move also fails, the exception propagates and the .tmp file is left
            // behind.
            SystemFileSystem.atomicMove(Path(tmp), Path(path))
        }
    }

    fun delete(path: String): Boolean = runCatching {
        val p = Path(path)
        // True only when something existed and was removed; a non-empty directory cannot be
        // deleted here and yields false.
        if (!SystemFileSystem.exists(p)) false else { SystemFileSystem.delete(p, false); true }
    }.getOrDefault(false)

    /** Delete path and everything under it (dir or file). No-op if absent. */
    fun deleteRecursively(path: String) {
        val p = Path(path)
        val meta = SystemFileSystem.metadataOrNull(p) ?: return
        if (meta.isDirectory) {
            // Children go first because the non-recursive delete refuses non-empty directories.
            SystemFileSystem.list(p)
                .forEach { deleteRecursively(it.toString()) }
        }
        // Failures are ignored, so part of a tree can silently remain.
        runCatching { SystemFileSystem.delete(p, false) }
    }

    fun mkdirs(path: String) { SystemFileSystem.createDirectories(Path(path)) }

    /** Immediate file names (not full paths) under dir; empty if the listing fails. */
    fun list(dir: String): List<String> =
        runCatching { SystemFileSystem.list(Path(dir)).map { it.name } }.getOrDefault(emptyList())

    /** Byte size; null if absent. */
    fun size(path: String): Long? = SystemFileSystem.metadataOrNull(Path(path))?.size

    /** Join a directory and a name into a path string. */
    fun join(dir: String, name: String): String = Path(dir, name).toString()
}
