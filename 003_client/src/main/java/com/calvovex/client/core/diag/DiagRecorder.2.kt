package com.calvovex.client.core.diag

import com.calvovex.client.core.session.SessionRepository
import com.calvovex.client.diagnostics.model.Disconnect
import com.calvovex.client.diagnostics.model.EntryStat
import com.calvovex.client.diagnostics.model.InUse
import kotlinx.serialization.Serializable

/**
 * In OpenSession, id, accountId, serviceId, startedAt and lastSeenAt have no defaults, so
 * kotlinx.serialization rejects stored data missing any of them; only the defaulted counters and
 * lists may be absent.
 */
class DiagRecorder(
    private val session: SessionRepository,
) {
    private companion object

    // One open diagnostic session with its counters; fields with defaults may be absent when serialized.
    @Serializable
    private data class OpenSession(
        val id: String,
        val accountId: String,
        val serviceId: Long,
        val configVersion: Int? = null,
        val startedAt: Long,
        val lastSeenAt: Long,
        val lastInterimAt: Long = 0L,
        val disconnects: List<Disconnect> = emptyList(),
        val entryStats: List<EntryStat> = emptyList(),
        val inUse: InUse? = null,
        val switchCount: Int = 0,
        val networkChanges: Int = 0,
        val bytesUp: Long = 0L,
        val bytesDown: Long = 0L,
    )
}
