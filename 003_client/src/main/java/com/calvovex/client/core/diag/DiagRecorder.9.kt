package com.calvovex.client.core.diag

import com.calvovex.client.core.engine.ConnectTarget
import com.calvovex.client.core.session.SessionRepository
import com.calvovex.client.core.storage.AccountStore
import com.calvovex.client.core.util.Time
import com.calvovex.client.diagnostics.model.Disconnect
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class DiagRecorder(
    private val store: AccountStore,
    private val session: SessionRepository,
    private val now: () -> Long,
) {
    private val lock = Mutex()
    private var open: OpenSession? = null

    // Records a disconnect on the open session if it belongs to the target's service.
    suspend fun addDisconnect(target: ConnectTarget, reason: String, reconnected: Boolean) {
        // Targets that are not a service, or whose id is not numeric, are ignored.
        val serviceId = (target as? ConnectTarget.Service)?.serviceId?.toLongOrNull() ?: return
        lock.withLock {
            val s = open ?: return
            if (s.serviceId != serviceId) return
            val d = Disconnect(at = Time.iso(now()), reason = reasonOf(reason), reconnected = reconnected)
            open = s.copy(updatedAt = now(), disconnects = s.disconnects + d)
        }
        persistOpen()
    }

    // Closes the open session for the target's service and queues its final summary.
    suspend fun endSession(target: ConnectTarget, reason: String) {
        val serviceId = (target as? ConnectTarget.Service)?.serviceId?.toLongOrNull() ?: return
        val s = lock.withLock {
            val current = open ?: return
            if (current.serviceId != serviceId) return
            // Cleared under the lock so a concurrent endSession or addDisconnect finds no session,
            // and the final summary is queued only once.
            open = null
            current
        }
        // The closing disconnect is never marked as reconnected.
        val d = Disconnect(at = Time.iso(now()), reason = reasonOf(reason), reconnected = false)
        enqueue(s.accountId, summary(s.copy(disconnects = s.disconnects + d), now(), true))
        // Only drop the persisted session when it belongs to the current account.
        if (store.account.value != s.accountId) return
        store.delete("diag.session")
    }

    // Sends an interim summary when the last one is at least 6 hours old.
    private suspend fun interimIfDue() {
        val s = lock.withLock { open } ?: return
        // 21,600,000 ms is 6 hours.
        if (now() - s.lastInterimAt < 21_600_000L) return
        enqueue(s.accountId, summary(s, now(), false))
        lock.withLock {
            // Updates the current session rather than the snapshot, so disconnects added during
            // enqueue are kept; a session ended meanwhile stays null.
            open = open?.copy(lastInterimAt = now())
        }
    }

    // Maps a disconnect reason to the label that is reported.
    private fun reasonOf(r: String): String = when (r) {
        "network_change", "user", "error", "server_closed", "system_killed" -> r
        "signed_out", "switched" -> "user"
        "profile_update", "config_update" -> "config_update"
        else -> "error"
    }
}
