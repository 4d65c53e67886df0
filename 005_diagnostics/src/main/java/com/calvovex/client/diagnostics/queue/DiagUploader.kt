package com.calvovex.client.diagnostics.queue

import com.calvovex.client.diagnostics.api.DiagHttpException
import com.calvovex.client.diagnostics.api.DiagnosticsApi
import com.calvovex.client.diagnostics.model.CrashBatch
import com.calvovex.client.diagnostics.model.ReportReceipt
import com.calvovex.client.diagnostics.model.TelemetryBatch
import com.calvovex.client.diagnostics.model.TelemetryRecord
import com.calvovex.client.diagnostics.model.diagJson
import com.calvovex.client.diagnostics.model.withClockSkew
import com.calvovex.client.diagnostics.util.ioDispatcher
import java.util.concurrent.CancellationException
import kotlin.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Uploads queued diagnostics: reports, then crashes, then records in batches
 * sized by count and serialized bytes. Failed uploads back off exponentially;
 * a 429 with a retry-after waits the server's delay instead.
 *
 * One upload pass runs at a time ([runOnce]).
 */
class DiagUploader(
    private val scope: CoroutineScope,
    private val queue: DiagQueue,
    private val api: DiagnosticsApi,
    private val online: StateFlow<Boolean>,
    private val account: () -> String?,
    private val listener: Listener,
    private val limits: Limits = Limits(),
    private val now: () -> Long = { Clock.System.now().toEpochMilliseconds() },
    /** Produces the sent-at stamp of a batch from an epoch-millis time. */
    private val sentAt: (Long) -> String,
    /** Starts the background loop; otherwise callers drive [runOnce]. */
    autoStart: Boolean = true,
    /**
     * This device's clock skew against the API in ms, applied to every
     * uploaded record via [withClockSkew]. Null means not measured yet.
     */
    private val clockSkewMs: () -> Long? = { null },
) {
    /**
     * Sets the record flush interval, clamped to 10–600 s; null or a
     * non-positive value restores [Limits.flushMs]. A change wakes the loop.
     */
    fun setFlushSec(sec: Int?) {
        // A value of 5 becomes 10_000 ms and 3600 becomes 600_000 ms.
        val ms = if (sec != null && sec > 0) sec.coerceIn(MIN_FLUSH_SEC, MAX_FLUSH_SEC) * 1000L else limits.flushMs
        if (ms != flushMs) {
            flushMs = ms
            kick()
        }
    }
    /** Upload progress exposed through [status]. */
    data class Status(
        val sentRecords: Int = 0,
        val lastUploadAt: Long? = null,
        val lastError: String? = null,
        val nextRetryAt: Long? = null,
        /** Ids of the most recently uploaded records, at most 200. */
        val sentIds: Set<String> = emptySet(),
    )

    interface Listener {
        /** A report was accepted and removed from the queue. */
        fun reportUploaded(clientReportId: String, receipt: ReportReceipt)

        /** A report was rejected with 404, 413 or 422 and removed from the queue. */
        fun reportRejected(clientReportId: String, message: String)

        /** A report upload failed and stays queued for a later retry. */
        fun reportDelayed(clientReportId: String, message: String) = Unit
    }

    data class Limits(
        val maxRecords: Int = 50,
        val maxBytes: Int = 512 * 1024, // request body cap
        /** Default record flush interval. */
        val flushMs: Long = 60_000,
        val maxCrashes: Int = 5,
        val firstBackoffMs: Long = 15_000, // doubles per consecutive failure
        val maxBackoffMs: Long = 15 * 60_000,
    )

    private val _status = MutableStateFlow(Status())
    val status: StateFlow<Status> = _status.asStateFlow()

    @Volatile var flushMs = limits.flushMs
        private set

    private val kicks = Channel<Unit>(Channel.CONFLATED)
    private val mutex = Mutex()
    private var backoffMs = 0L
    private var retryAt = 0L
    private var lastBatchAt = 0L
    private var draining = false

    init {
        if (autoStart) {
            scope.launch(ioDispatcher) {
                // Release a failure-backed wait once connectivity returns.
                launch {
                    online.collect { on ->
                        if (on) {
                            backoffMs = 0L
                            // Only a deadline set after a failure is cleared. Otherwise coming
                            // back online would not shorten any wait.
                            if (retryAt > 0L && _status.value.lastError != null) retryAt = 0L
                            kick()
                        }
                    }
                }
                while (isActive) {
                    // A timeout and a kick both lead to a pass. The conflated channel folds
                    // several kicks into one wake-up.
                    withTimeoutOrNull(nextWakeIn()) { kicks.receive() }
                    // Cancellation is rethrown so the loop ends with its scope. Any other error is
                    // dropped and the next wake-up tries again.
                    try { runOnce() } catch (e: CancellationException) { throw e } catch (e: Throwable) { /* retried on the next pass */ }
                }
            }
        }
    }

    /** Wakes the upload loop for a pass now. */
    fun kick() { kicks.trySend(Unit) }

    private fun nextWakeIn(): Long {
        val t = now()
        // The earliest future deadline wins, clamped to 1 s–300 s. For example, at t=100_000 with
        // retryAt=0, lastBatchAt=70_000 and flushMs=60_000, the loop waits 30_000 ms. With nothing
        // due, it waits PERIODIC_MS.
        val due = listOf(retryAt, lastBatchAt + flushMs).filter { it > t }.minOrNull()
        return ((due ?: (t + PERIODIC_MS)) - t).coerceIn(1_000L, PERIODIC_MS)
    }

    suspend fun runOnce(force: Boolean = false): Unit = mutex.withLock {
        if (!online.value) return
        val acct = account() ?: return
        val t = now()
        // force skips the retry deadline but still needs a connection and an account.
        if (!force && t < retryAt) return

        for (item in pendingFor(acct, QueuedItem.Kind.Report)) {
            val r = item.report ?: continue
            try {
                val receipt = api.uploadReport(r.serviceId, r.upload)
                queue.remove(listOf(item.id))
                listener.reportUploaded(r.upload.clientReportId, receipt)
                succeeded()
            } catch (http: DiagHttpException) {
                when {
                    // These statuses are final, so the report is dropped rather than retried.
                    http.status == 413 || http.status == 422 || http.status == 404 -> {
                        queue.remove(listOf(item.id))
                        listener.reportRejected(r.upload.clientReportId, http.message)
                    }

                    else -> {
                        // Keep the report queued and hold the remaining
                        // traffic until the retry deadline.
                        listener.reportDelayed(r.upload.clientReportId, http.message)
                        failed(http)
                        // A transient report failure ends the whole pass, so crashes and records
                        // wait behind the retry deadline too.
                        return
                    }
                }
            }
        }

        val crashes = pendingFor(acct, QueuedItem.Kind.Crash)
        for (chunk in crashes.chunked(limits.maxCrashes)) {
            try {
                api.uploadCrashes(CrashBatch(chunk.mapNotNull { it.crash }))
                // All chunk ids are removed, including items that mapNotNull dropped for having no
                // crash.
                queue.remove(chunk.map { it.id })
                succeeded()
            } catch (http: DiagHttpException) {
                when {
                    // Crash chunks are not split on 413; the whole chunk is dropped.
                    http.status == 413 || http.status == 422 -> queue.remove(chunk.map { it.id })
                    else -> { failed(http); return }
                }
            }
        }

        val records = pendingFor(acct, QueuedItem.Kind.Record)
        // An automatic pass holds back a small queue until the flush interval or a full batch; a
        // larger queue drains over consecutive passes.
        if (records.isNotEmpty() && (force || draining || records.size >= limits.maxRecords || now() - lastBatchAt >= flushMs)) {
            // The batch is capped by count first, then trimmed to the byte budget.
            var batch = fit(records.take(limits.maxRecords))
            while (batch.isNotEmpty()) {
                try {
                    val skew = clockSkewMs()
                    api.uploadRecords(
                        TelemetryBatch(
                            sentAt = sentAt(now()),
                            records = batch.mapNotNull { it.record?.withClockSkew(skew) },
                        ),
                    )
                    queue.remove(batch.map { it.id })
                lastBatchAt = now()
                _status.value = _status.value.copy(
                    sentRecords = _status.value.sentRecords + batch.size,
                    sentIds = (_status.value.sentIds + batch.mapNotNull { it.record?.id }).toList().takeLast(200).toSet(),
                )
                succeeded()
                // A backlog beyond one batch drains on the next pass right
                // away instead of waiting for flushMs.
                draining = records.count { it.record != null } > batch.size
                if (draining) kick()
                break
                } catch (http: DiagHttpException) {
                    when {
                        // 413: the batch was too big — halve it and retry.
                        http.status == 413 && batch.size > 1 -> batch = batch.take(batch.size / 2)
                        http.status == 413 || http.status == 422 -> {
                            queue.remove(batch.map { it.id }) // nothing here will ever be accepted
                            break
                        }

                        else -> {
                            failed(http)
                            return
                        }
                    }
                }
            }
        }
    }

    /** The largest prefix of [items] whose encoded body stays under [Limits.maxBytes]. */
    private fun fit(items: List<QueuedItem>): List<QueuedItem> {
        // Counting starts at 64 to leave room for the batch wrapper. The +1 per record allows for
        // the separating comma.
        var used = 64
        val out = mutableListOf<QueuedItem>()
        for (qi in items) {
            // Items without a record are not put in the batch and so are not removed by this
            // upload.
            val r = qi.record ?: continue
            val size = diagJson.encodeToString(TelemetryRecord.serializer(), r).length + 1
            // The first record is always taken, even if it alone exceeds maxBytes, so a batch is
            // never empty while records remain.
            if (out.isNotEmpty() && used + size > limits.maxBytes) break
            used += size
            out.add(qi)
        }
        return out
    }

    private fun succeeded() {
        backoffMs = 0
        retryAt = 0
        _status.value = _status.value.copy(lastUploadAt = now(), lastError = null, nextRetryAt = null)
    }

    private fun failed(e: DiagHttpException) {
        val wait = when {
            // A 429 with retry-after waits the server's delay and leaves backoffMs unchanged, so
            // the next plain failure continues the old sequence.
            e.retryAfterSec != null && e.status == 429 -> e.retryAfterSec * 1000
            else -> {
                // Backoff runs 15 s, 30 s, 60 s, 120 s, 240 s, 480 s, then stays at the 900 s cap.
                backoffMs = if (backoffMs == 0L) limits.firstBackoffMs else (backoffMs * 2).coerceAtMost(limits.maxBackoffMs)
                backoffMs
            }
        }
        retryAt = now() + wait
        _status.value = _status.value.copy(lastError = e.message, nextRetryAt = retryAt)
    }

    // Items with no accountId are sent under whichever account is signed in.
    private fun pendingFor(acct: String, kind: QueuedItem.Kind): List<QueuedItem> =
        queue.all(kind).filter { it.accountId == null || it.accountId == acct }

    private companion object {
        const val PERIODIC_MS = 300_000L
        const val MIN_FLUSH_SEC = 10
        const val MAX_FLUSH_SEC = 600
    }
}
