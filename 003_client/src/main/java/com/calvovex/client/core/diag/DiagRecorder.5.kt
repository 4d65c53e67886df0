package com.calvovex.client.core.diag

import com.calvovex.client.core.session.ServicesRepository
import com.calvovex.client.diagnostics.model.TelemetryRecord
import com.calvovex.client.diagnostics.queue.DiagQueue
import com.calvovex.client.diagnostics.queue.DiagUploader
import com.calvovex.client.diagnostics.queue.QueuedItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DiagRecorder(
    private val queue: DiagQueue,
    private val uploader: DiagUploader,
    private val services: ServicesRepository,
) {
    internal val now: () -> Long = { System.currentTimeMillis() }

    // Collects the allowed ids of every service whose profile is cached.
    internal fun allowedAll(): Set<String> {
        // A null service list gives an empty set.
        val ids = services.services.value.orEmpty()
        // Services with no cached profile are skipped rather than loaded.
        val profiles = ids.mapNotNull { services.cachedProfile(it.id) }
        // toSet drops ids shared by several profiles.
        return profiles.flatMap { ProfileRefs(it).allowed }.toSet()
    }

    private suspend fun enqueue(accountId: String, record: TelemetryRecord) {
        withContext(Dispatchers.IO) {
            queue.add(QueuedItem(record.id, accountId, now(), record))
        }
        // Kick the uploader only after the IO write has returned, so the item is already queued
        // when it wakes.
        uploader.kick()
    }
}
