package com.calvovex.client.core.diag

import com.calvovex.client.diagnostics.model.InUse
import com.calvovex.client.diagnostics.model.RecentConnect
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.Serializable

class DiagRecorder {
    /**
     * Starts false, so no failure counts as reported until this class sets it.
     */
    private val _lastFailureReported = MutableStateFlow(false)
    /**
     * Read-only view of the flag, so only this class can change it. Collectors get the current
     * value at once, and setting the same value again emits nothing new.
     */
    val lastFailureReported: StateFlow<Boolean> = _lastFailureReported.asStateFlow()

    /** One connection's rolling summary while it is open. */
    @Serializable
    private data class OpenSession(
        val id: String,
        val accountId: String,
        val serviceId: Long,
        val configVersion: Int? = null,
        val startedAt: Long,
        val lastSeenAt: Long,
        val lastInterimAt: Long = 0L,
        val disconnects: List<DiagDisconnect> = emptyList(),
        val entryStats: List<DiagEntryStat> = emptyList(),
        val inUse: InUse? = null,
        val switchCount: Int = 0,
        val networkChanges: Int = 0,
        val bytesUp: Long = 0L,
        val bytesDown: Long = 0L,
    )

    /** A recent connect together with the id of the service it belongs to. */
    @Serializable
    private data class RecentLocal(val serviceId: String, val item: RecentConnect)

    private companion object
}
