package com.calvovex.client.diagnostics.queue

import com.calvovex.client.diagnostics.model.diagStoreJson

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.io.buffered
import kotlinx.io.readByteArray
import kotlinx.io.files.FileSystem
import kotlinx.io.files.Path
import kotlinx.io.files.SystemFileSystem

import kotlin.time.Clock

/**
 * One encrypted `.bin` file per item under [dir], named
 * `{createdAt.padStart(15,'0')}-{kind}-{id}.bin` so lexicographic file order is
 * age order. Per-file encryption means an undecryptable file drops only that
 * item, never the whole queue. All mutation is under one lock.
 *
 * [maxRecords]/[maxCrashes]/[maxReports] bound each kind's pool separately;
 * the oldest files of a pool are evicted first.
 */
class DiagQueue(
    dir: String,
    private val cipher: BlobCipher,
    private val maxRecords: Int = 500,
    private val maxCrashes: Int = 20,
    private val maxReports: Int = 20,
    private val maxAgeMs: Long = 1_209_600_000L, // 14d
    private val now: () -> Long = { Clock.System.now().toEpochMilliseconds() },
) {
    private val dir: Path = Path(dir)
    private val fs: FileSystem = SystemFileSystem
    private val lock = Any()
    private val _counts = MutableStateFlow(Counts())
    val counts: StateFlow<Counts> = _counts.asStateFlow()

    init {
        // A failure here is ignored; list() then yields nothing and the queue reads as empty.
        runCatching { fs.createDirectories(this.dir) }
        synchronized(lock) {
            trim()
            refreshCounts()
        }
    }

    fun add(item: QueuedItem) = synchronized(lock) {
        val name = fileName(item)
        val f = Path(dir, name)
        val tmp = Path(dir, "$name.tmp") // hidden from files(); swept by trim()
        val bytes = cipher.encrypt(diagStoreJson.encodeToString(QueuedItem.serializer(), item).encodeToByteArray())
        // The whole ciphertext lands in the temp file before the rename, so a crash mid-write
        // leaves only a .tmp, never a truncated .bin.
        fs.sink(tmp).buffered().use { it.write(bytes) }
        if (!move(tmp, f)) {
            // Target could not be replaced directly: delete it, then move again.
            delete(f)
            move(tmp, f)
        }
        // The item just written is evicted here if its createdAt is already past maxAgeMs, or if
        // it is the oldest in a full pool.
        trim()
        refreshCounts()
    }

    fun all(kind: QueuedItem.Kind? = null): List<QueuedItem> = synchronized(lock) {
        files(kind).mapNotNull { f ->
            runCatching {
                val raw = fs.source(f).buffered().use { it.readByteArray() }
                diagStoreJson.decodeFromString(QueuedItem.serializer(), cipher.decrypt(raw).decodeToString())
            }.getOrElse {
                delete(f) // undecryptable or corrupt → drop this one item
                null
            }
        }
    }

    fun remove(ids: Collection<String>) = synchronized(lock) {
        if (ids.isEmpty()) return@synchronized
        val set = ids.toSet()
        files(null).filter { idOf(it) in set }.forEach { delete(it) }
        refreshCounts()
    }

    // Matches the id in any kind's pool.
    fun contains(id: String): Boolean = synchronized(lock) { files(null).any { idOf(it) == id } }

    fun clear() = synchronized(lock) {
        files(null).forEach { delete(it) }
        refreshCounts()
    }

    // ── internals ─────────────────────────────────────────────────────────

    private fun fileName(item: QueuedItem): String =
        "${item.createdAt.toString().padStart(15, '0')}-${item.kind.tag}-${item.id}.bin"

    // limit = 3 keeps any '-' inside the id as part of the id
    private fun idOf(f: Path): String = f.name.removeSuffix(".bin").split('-', limit = 3).getOrNull(2).orEmpty()
    private fun kindOf(f: Path): String = f.name.split('-', limit = 3).getOrNull(1).orEmpty()
    // A prefix that is not a number gives null, and the age prune keeps that file.
    private fun timeOf(f: Path): Long? = f.name.substringBefore('-').toLongOrNull()

    private fun list(): List<Path> = runCatching { fs.list(dir).toList() }.getOrElse { emptyList() }
        .filter { fs.metadataOrNull(it)?.isRegularFile == true }

    // Name order is age order because the time is zero-padded to 15 digits, so 000000000000999
    // sorts before 000000000001000.
    private fun files(kind: QueuedItem.Kind?): List<Path> =
        list().filter { it.name.endsWith(".bin") && (kind == null || kindOf(it) == kind.tag) }.sortedBy { it.name }

    private fun delete(f: Path) {
        runCatching { fs.delete(f, false) }
    }

    // Failure is reported as false instead of thrown, so add() can retry after deleting the
    // target.
    private fun move(from: Path, to: Path): Boolean = runCatching { fs.atomicMove(from, to) }.isSuccess

    private fun trim() {
        // One clock reading serves the whole pass, so every file is aged against the same instant.
        val t = now()
        // 1. age prune
        files(null).filter { (timeOf(it) ?: return@filter false) .let { created -> t - created > maxAgeMs } }
            .forEach { delete(it) }
        // 2. per-pool count caps
        listOf(
            QueuedItem.Kind.Record to maxRecords,
            QueuedItem.Kind.Crash to maxCrashes,
            QueuedItem.Kind.Report to maxReports,
        ).forEach { (kind, max) ->
            val list = files(kind)
            // Files are oldest first, so with 23 crashes and a cap of 20 the 3 oldest are deleted.
            if (list.size > max) list.take(list.size - max).forEach { delete(it) } // oldest first
        }
        // 3. sweep crashed-mid-write temps
        runCatching { fs.list(dir).filter { it.name.endsWith(".tmp") }.forEach { delete(it) } }
    }

    private fun refreshCounts() {
        _counts.value = Counts(
            records = files(QueuedItem.Kind.Record).size,
            crashes = files(QueuedItem.Kind.Crash).size,
            reports = files(QueuedItem.Kind.Report).size,
        )
    }

    data class Counts(val records: Int = 0, val crashes: Int = 0, val reports: Int = 0) {
        val total: Int get() = records + crashes + reports
    }
}
