package com.calvovex.client.core.diag

import com.calvovex.client.core.storage.AccountStore
import com.calvovex.client.core.storage.storeJson
import com.calvovex.client.core.util.Time
import com.calvovex.client.diagnostics.collect.Collector
import com.calvovex.client.diagnostics.model.SessionSummaryRecord
import com.calvovex.client.diagnostics.util.Ids
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString

@Suppress("TooManyFunctions")
class DiagRecorder(private val store: AccountStore, private val collector: Collector) {

    private val lock = Mutex()
    private var open: OpenSession? = null

    private suspend fun summary(s: OpenSession, endedAt: Long, interrupted: Boolean): SessionSummaryRecord {
        // Collector calls run on the IO dispatcher, one after the other.
        val device = withContext(Dispatchers.IO) { collector.device() }
        val network = withContext(Dispatchers.IO) { collector.network() }
        // Duration is whole seconds, truncated and floored at zero: 90,500 ms elapsed gives 90,
        // and a start later than endedAt gives 0.
        return SessionSummaryRecord(
            recordId = Ids.uuid(), sessionId = s.id, serviceId = s.serviceId,
            configVersion = s.configVersion, startedAt = Time.iso(s.startedAt),
            endedAt = if (interrupted) Time.iso(endedAt) else null, interrupted = interrupted,
            durationSec = ((endedAt - s.startedAt) / 1000).coerceAtLeast(0L),
            bytesUp = s.bytesUp, bytesDown = s.bytesDown,
            inUse = s.inUse,
            switchCount = s.switchCount,
            disconnects = s.disconnects,
            entryStats = s.entryStats,
            networkChanges = s.networkChanges,
            device = device, network = network,
        )
    }

    private suspend fun persistOpen() {
        // The session is read under the lock but written after release, so the store write never
        // holds the mutex. With no open session, nothing is written.
        val s = lock.withLock { open } ?: return
        // Only persist a session that belongs to the currently active account.
        if (store.account.value != s.accountId) return
        store.write("diag.session", storeJson.encodeToString(s))
    }

    private companion object
}
