/*
 * Spools app crashes and core exits as one JSON file each in a configured directory, then turns
 * them into CrashReport objects and deletes the files. setup stores the directory and the uptime
 * supplier that write and the record methods read. Until it runs, writes return early and
 * takePending yields an empty list. The record methods snapshot the state supplier at crash time
 * and truncate text. takePending writes any system exits, then reads, deletes and re-sanitizes
 * every spooled file in name order. Nearly every step sits in runCatching, so failures drop a
 * record instead of throwing.
 */
package com.calvovex.client.diagnostics.collect

import com.calvovex.client.diagnostics.model.CrashReport
import com.calvovex.client.diagnostics.model.DeviceSnapshot
import com.calvovex.client.diagnostics.model.NetworkSnapshot
import com.calvovex.client.diagnostics.model.diagStoreJson
import com.calvovex.client.diagnostics.privacy.LogSanitizer
import com.calvovex.client.diagnostics.util.Ids
import com.calvovex.client.diagnostics.util.Iso

import kotlin.time.Clock

import kotlinx.io.buffered
import kotlinx.io.readString
import kotlinx.io.writeString
import kotlinx.io.files.Path
import kotlinx.io.files.SystemFileSystem
import kotlinx.serialization.Serializable

/**
 * Diagnostics-only crash capture. Crashes are spooled as JSON files in the
 * directory given to [setup] and read out once by [takePending].
 *
 * When [setup] was never called, [recordAppCrash]/[recordCoreExit]
 * silently no-op.
 */
object CrashCapture {
    /**
     * Null until setup runs; write and takePending both bail out on null.
     */
    @Volatile private var dir: String? = null
    /**
     * Called once per record; a throwing supplier yields a null appUptimeMs.
     */
    @Volatile private var uptime: () -> Long? = { null }

    /** Supplies the state recorded with each crash. */
    @Volatile var state: () -> State = { State() }

    /** Extra exits spooled on [takePending]; empty by default. */
    @Volatile internal var systemExits: () -> List<Pending> = { emptyList() }

    /**
     * Overwrites dir and uptime on every call. A failed directory creation is ignored, and later
     * writes then fail inside their callers' runCatching.
     */
    fun setup(dir: String, uptime: () -> Long? = { null }) {
        this.dir = dir
        this.uptime = uptime
        runCatching { SystemFileSystem.createDirectories(Path(dir)) }
    }

    /** Calls [setup] only if it has not run yet; the first caller wins. */
    internal fun ensureSetup(dir: String, uptime: () -> Long? = { null }) {
        // Only dir is compared, so once any setup has stored a directory, later calls change
        // neither dir nor uptime.
        if (this.dir == null) setup(dir, uptime)
    }

    fun recordAppCrash(thread: String?, kind: String, message: String, stack: String) {
        // Must never throw into the caller's crash handling.
        runCatching {
            // A throwing state supplier falls back to an all-null State, so the crash is still
            // spooled.
            val s = runCatching { state() }.getOrDefault(State())
            write(
                Pending(
                    id = Ids.uuid(),
                    occurredAt = Iso.format(Clock.System.now()),
                    component = "app",
                    kind = kind,
                    thread = thread,
                    message = message.take(MAX_MESSAGE),
                    stack = stack.take(MAX_STACK),
                    connected = s.connected,
                    serviceId = s.serviceId,
                    configVersion = s.configVersion,
                    foreground = s.foreground,
                    appUptimeMs = runCatching { uptime() }.getOrNull(),
                ),
            )
        }
    }

    /**
     * The message may be null and the thread is never recorded; kind is fixed to core_exit.
     */
    fun recordCoreExit(message: String?, stack: String) {
        runCatching {
            val s = runCatching { state() }.getOrDefault(State())
            write(
                Pending(
                    id = Ids.uuid(),
                    occurredAt = Iso.format(Clock.System.now()),
                    component = "core",
                    kind = "core_exit",
                    message = message?.take(MAX_MESSAGE),
                    stack = stack.take(MAX_STACK),
                    connected = s.connected,
                    serviceId = s.serviceId,
                    configVersion = s.configVersion,
                    foreground = s.foreground,
                    appUptimeMs = runCatching { uptime() }.getOrNull(),
                ),
            )
        }
    }

    fun takePending(
        device: DeviceSnapshot,
        network: NetworkSnapshot?,
        allowed: Set<String>,
    ): List<CrashReport> {
        // Without setup this returns at once, before systemExits is even called.
        val path = Path(dir ?: return emptyList())
        runCatching { SystemFileSystem.createDirectories(path) }

        // Externally supplied exits are spooled first, then everything
        // pending is read out.
        runCatching { systemExits() }.getOrDefault(emptyList()).forEach { runCatching { write(it) } }

        // Names start with epoch milliseconds, so name order follows write order while those
        // prefixes share a digit count. Two records from the same millisecond are ordered by id.
        val files = runCatching { SystemFileSystem.list(path).toList() }
            .getOrDefault(emptyList())
            .filter { it.name.endsWith(".json") }
            .sortedBy { it.name }

        // Files that fail to read or decode map to null and are dropped from the result.
        return files.mapNotNull { file ->
            val pending = runCatching {
                // The whole file is read into memory as one string before decoding.
                diagStoreJson.decodeFromString<Pending>(
                    SystemFileSystem.source(file).buffered().use { it.readString() },
                )
            }.getOrNull()
            // Read-once: unreadable files are deleted too rather than
            // re-read on every call.
            runCatching { SystemFileSystem.delete(file, mustExist = false) }
            pending?.let {
                CrashReport(
                    id = it.id,
                    occurredAt = it.occurredAt,
                    component = it.component,
                    kind = it.kind,
                    thread = it.thread,
                    // Scrubbed again before the report leaves the spool.
                    message = it.message?.let { m -> LogSanitizer.cleanCrash(m, allowed).take(MAX_MESSAGE) },
                    stack = LogSanitizer.cleanCrash(it.stack, allowed).take(MAX_STACK),
                    connected = it.connected,
                    serviceId = it.serviceId,
                    configVersion = it.configVersion,
                    foreground = it.foreground,
                    appUptimeMs = it.appUptimeMs,
                    device = device,
                    network = network,
                )
            }
        }
    }

    /**
     * A null field means the value was unknown when the crash was captured.
     */
    data class State(
        val connected: Boolean? = null,
        val serviceId: Long? = null,
        val configVersion: Int? = null,
        val foreground: Boolean? = null,
    )

    /** Spool file shape. */
    @Serializable
    data class Pending(
        val id: String,
        val occurredAt: String,
        val component: String,
        val kind: String,
        val thread: String? = null,
        val message: String? = null,
        val stack: String,
        val connected: Boolean? = null,
        val serviceId: Long? = null,
        val configVersion: Int? = null,
        val foreground: Boolean? = null,
        val appUptimeMs: Long? = null,
    )

    /**
     * For example, a 1500-character message keeps only its first 1000 characters, both when
     * spooled and after cleaning.
     */
    private const val MAX_MESSAGE = 1000
    const val MAX_STACK = 65536

    /**
     * Throws on I/O failure; every caller wraps it in runCatching.
     */
    private fun write(pending: Pending) {
        // The name is the write time in epoch milliseconds, a dash, the record id and .json. The
        // id keeps names unique within one millisecond.
        val file = Path(dir ?: return, "${Clock.System.now().toEpochMilliseconds()}-${pending.id}.json")
        SystemFileSystem.sink(file).buffered().use {
            it.writeString(diagStoreJson.encodeToString(pending))
        }
    }
}
