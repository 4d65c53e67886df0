package com.calvovex.client.core.diag

import com.calvovex.client.core.session.SessionRepository
import com.calvovex.client.core.storage.AccountStore
import com.calvovex.client.core.storage.storeJson
import com.calvovex.client.core.util.Time
import com.calvovex.client.diagnostics.api.DiagnosticsApi
import com.calvovex.client.diagnostics.collect.Collector
import com.calvovex.client.diagnostics.model.Disconnect
import com.calvovex.client.diagnostics.queue.DiagQueue
import com.calvovex.client.diagnostics.queue.DiagUploader
import com.calvovex.client.diagnostics.queue.QueuedItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString

/**
 * Records diagnostics: device and network snapshots, crash reports and
 * session summaries, queued for upload.
 */
class DiagRecorder(
    private val scope: CoroutineScope,
    private val collector: Collector,
    private val queue: DiagQueue,
    private val uploader: DiagUploader,
    private val api: DiagnosticsApi,
    private val store: AccountStore,
    private val session: SessionRepository,
    private val deviceName: String,
    private val now: () -> Long,
) {
    /** Registers the current device, queues pending crash reports and closes
     *  out a session left open by an unclean exit. */
    suspend fun onSignedIn() {
        // Without a signed-in account nothing is collected, queued or uploaded.
        val accountId = store.account.value ?: return
        val device = withContext(Dispatchers.IO) { collector.device() }
        val net = withContext(Dispatchers.IO) { collector.network() }

        // This runs fire-and-forget and any failure is swallowed, so device registration never
        // delays or blocks queuing crash reports.
        scope.launch(Dispatchers.IO) {
            runCatching { api.putCurrentDevice(device, deviceName) }
        }

        for (crash in withContext(Dispatchers.IO) { collector.crashes(device, net) }) {
            withContext(Dispatchers.IO) {
                queue.add(
                    QueuedItem(crash.id, null, now(), crash = crash),
                )
            }
        }

        // An undecodable saved session is treated the same as none.
        val saved = store.read("diag.session")?.let {
            runCatching { storeJson.decodeFromString<OpenSession>(it) }.getOrNull()
        }
        // Every exit path after this kicks the uploader, so queued crash reports are sent even
        // without a saved session.
        if (saved == null) {
            uploader.kick()
            return
        }
        // The saved session is removed before the account check, so one left by a different
        // account is dropped rather than kept for later.
        store.delete("diag.session")
        if (saved.accountId != accountId) {
            uploader.kick()
            return
        }
        val killed = Disconnect(
            at = Time.iso(saved.lastSeenAt),
            reason = "system_killed",
            clean = false,
        )
        // The session is closed at its last-seen time, with a synthetic unclean "system_killed"
        // disconnect appended, since the real exit time is unknown.
        val ended = summary(saved.copy(disconnects = saved.disconnects + killed), saved.lastSeenAt, true)
        enqueue(saved.accountId, ended)
        uploader.kick()
    }

    private companion object
}
