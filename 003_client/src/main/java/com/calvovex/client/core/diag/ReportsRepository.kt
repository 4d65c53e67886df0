/*
 * Keeps the recent diagnostic reports as a JSON list in AccountStore under one key, and exposes
 * that list as a StateFlow that follows the store. submit and uploadNow both put a new record at
 * the head of the list. submit then queues the upload in DiagQueue and kicks the uploader, while
 * uploadNow calls the API directly and stores the receipt it returns. The uploaded, rejected,
 * delayed and ticket callbacks later patch matching records by id. Every change goes through
 * update, which does its read-modify-write under one mutex and trims the list.
 */
package com.calvovex.client.core.diag

import com.calvovex.client.core.storage.AccountStore
import com.calvovex.client.core.storage.storeJson
import com.calvovex.client.core.util.currentTimeMillis
import com.calvovex.client.diagnostics.api.DiagnosticsApi
import com.calvovex.client.diagnostics.model.Report
import com.calvovex.client.diagnostics.model.ReportReceipt
import com.calvovex.client.diagnostics.model.ReportUpload
import com.calvovex.client.diagnostics.model.Screenshot
import com.calvovex.client.diagnostics.queue.DiagQueue
import com.calvovex.client.diagnostics.queue.DiagUploader
import com.calvovex.client.diagnostics.queue.PendingReport
import com.calvovex.client.diagnostics.queue.QueuedItem
import com.calvovex.client.diagnostics.report.ReportAssembler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.builtins.ListSerializer

/**
 * 一键反馈的本地仓储：
 *  - 最近 20 条，存于 [AccountStore]；
 *  - 入队交给 [DiagUploader] 上传，或直接上传后即时写入 receipt。
 */
class ReportsRepository(
    private val scope: CoroutineScope,
    private val store: AccountStore,
    private val queue: DiagQueue,
    private val api: DiagnosticsApi,
    private val uploader: () -> DiagUploader,
) {
    private val mutex = Mutex()

    /**
     * A missing key or undecodable JSON becomes an empty list instead of an error. Eager sharing
     * starts collecting at construction, so find can rely on value.
     */
    val reports: StateFlow<List<LocalReport>> = store.observe(KEY)
        .map { raw ->
            raw?.let { runCatching { storeJson.decodeFromString(ListSerializer(LocalReport.serializer()), it) }.getOrNull() }
                ?: emptyList()
        }
        .stateIn(scope, SharingStarted.Eagerly, emptyList())

    /** 提交一条反馈：先写入本地列表，serviceId 有效时入队并 kick 上传；返回 LocalReport。 */
    suspend fun submit(draft: ReportDraft): LocalReport {
        val upload = draft.upload
        val local = LocalReport(
            clientId = upload.clientReportId,
            createdAt = upload.createdAt,
            serviceId = draft.serviceId,
            trigger = upload.trigger,
            sizeBytes = ReportAssembler.sizeOf(upload).toLong(),
            summary = upload.summary,
            summaryShort = upload.summaryShort ?: upload.summary,
            content = upload,
        )
        // Dropping any entry with the same clientId before prepending means a resubmission
        // replaces the old record and moves it to the front instead of duplicating it.
        update { list -> listOf(local) + list.filterNot { it.clientId == local.clientId } }
        // A serviceId that is not a number, such as "abc", leaves the report stored locally but
        // never queued or uploaded.
        val serviceIdNum = draft.serviceId.toLongOrNull() ?: return local
        withContext(Dispatchers.IO) {
            // The queue item id is the clientReportId, the same key the onUploaded, onRejected and
            // onDelayed callbacks use to find the record.
            queue.add(
                QueuedItem(
                    id = upload.clientReportId,
                    accountId = store.account.value,
                    createdAt = currentTimeMillis(),
                    report = PendingReport(serviceIdNum, upload),
                )
            )
        }
        // The uploader comes from a factory on each call. The kick comes after the enqueue
        // finishes, so the upload run can see the new item.
        uploader().kick()
        return local
    }

    /** 即时上传，并把带 receipt 的记录写入本地列表。 */
    suspend fun uploadNow(draft: ReportDraft, screenshots: List<Screenshot>): ReportReceipt {
        // Unlike submit, a non-numeric serviceId here throws IllegalArgumentException before any
        // network call.
        val serviceIdNum = requireNotNull(draft.serviceId.toLongOrNull())
        // The record is written only after this call returns. If the upload throws, nothing is
        // stored locally.
        val receipt = withContext(Dispatchers.IO) { api.uploadReport(serviceIdNum, draft.upload, screenshots) }
        val upload = draft.upload
        // sizeBytes comes from the server receipt rather than from ReportAssembler.sizeOf.
        val local = LocalReport(
            clientId = upload.clientReportId,
            createdAt = upload.createdAt,
            serviceId = draft.serviceId,
            trigger = upload.trigger,
            sizeBytes = receipt.sizeBytes,
            summary = upload.summary,
            summaryShort = upload.summaryShort ?: upload.summary,
            receipt = receipt,
            content = upload,
        )
        update { list -> listOf(local) + list.filterNot { it.clientId == local.clientId } }
        return receipt
    }

    /** 服务端接受：按 clientId 回填 receipt，并清除 delayed。 */
    fun onUploaded(clientId: String, receipt: ReportReceipt): Job = scope.launch {
        // Runs asynchronously on scope, and the mutex in update keeps concurrent patches from
        // losing each other's writes. An id no longer in the list, for example one trimmed past
        // MAX, changes nothing.
        update { list ->
            list.map { if (it.clientId == clientId) it.copy(receipt = receipt, delayed = null) else it }
        }
    }

    /** 服务端拒收：按 clientId 记录 rejected，并清除 delayed。 */
    fun onRejected(clientId: String, message: String): Job = scope.launch {
        update { list ->
            list.map { if (it.clientId == clientId) it.copy(rejected = message, delayed = null) else it }
        }
    }

    /** 上传延后：对尚无 receipt 的记录写入 delayed。 */
    fun onDelayed(clientId: String, message: String): Job = scope.launch {
        update { list ->
            list.map {
                // Once a receipt exists, a late delay notice is ignored, so a delivered report
                // never shows as delayed.
                if (it.clientId == clientId && it.receipt == null) it.copy(delayed = message) else it
            }
        }
    }

    /** 按 clientId 或 reportNo 回填 ticketId。 */
    fun linkTicket(id: String, ticketId: Long) = scope.launch {
        update { list ->
            list.map {
                // Matching either field lets a ticket be linked through the server reportNo or the
                // local clientId.
                if (it.clientId == id || it.reportNo == id)
                    it.copy(ticketId = ticketId) else it
            }
        }
    }

    /**
     * Only wakes the uploader and does not re-enqueue anything, so it retries only what DiagQueue
     * already holds.
     */
    fun retry() { uploader().kick() }

    /**
     * Reads the cached flow value, which can lag behind a write that update has just made.
     */
    fun find(id: String): LocalReport? =
        reports.value.firstOrNull { it.clientId == id || it.reportNo == id }

    /** 从服务端取完整报告 */
    suspend fun full(reportNo: String): Report = withContext(Dispatchers.IO) { api.report(reportNo) }

    /** 报告内容：优先用本地记录的 [LocalReport.content]，否则从服务端取；失败返回 null。 */
    suspend fun content(id: String): ReportUpload? =
        find(id)?.content ?: runCatching { full(id).content }.getOrNull()

    /** 在锁内读-改-写列表，只保留前 [MAX] 条。 */
    private suspend fun update(transform: (List<LocalReport>) -> List<LocalReport>) {
        mutex.withLock {
            // Reads the store directly rather than reports.value, so the transform sees the latest
            // persisted list. Corrupt JSON here restarts the list from empty.
            val current = store.read(KEY)?.let {
                runCatching { storeJson.decodeFromString(ListSerializer(LocalReport.serializer()), it) }.getOrNull()
            } ?: emptyList()
            // New records are prepended, so the list is newest first and take keeps the newest.
            // With 20 stored plus 1 new, the oldest is dropped.
            val next = transform(current).take(MAX)
            store.write(KEY, storeJson.encodeToString(ListSerializer(LocalReport.serializer()), next))
        }
    }

    private companion object {
        const val KEY = "diag.reports"
        const val MAX = 20
    }
}
