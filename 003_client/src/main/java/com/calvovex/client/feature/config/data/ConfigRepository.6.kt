package com.calvovex.client.feature.config.data

import com.calvovex.client.core.util.Time
import com.calvovex.client.importer.subscription.FetchOutcome
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ConfigRepository {

    /**
     * Serializes every read-modify-write of _subs, so two concurrent calls cannot both read the
     * old list and drop one another's change.
     */
    private val mutex = Mutex()
    private val _subs = MutableStateFlow<List<SubRecord>>(emptyList())

    /** Add a parsed subscription, or update the one that already has the same URL. */
    suspend fun addSubscription(
        url: String,
        name: String,
        intervalHours: Int?,
        outcome: FetchOutcome.Success
    ): String = mutex.withLock {
        val now = Time.nowMs()
        val existing = sameUrl(url, _subs.value)
        // Re-add of the same subscription — update in place.
        val sub = existing?.copy(name = name, intervalHours = intervalHours, disabled = false)
            ?: SubRecord(
                id = newId("s-"), name = name, url = url.trim(),
                intervalHours = intervalHours, addedAt = now
            )
        val rec = applySuccess(sub, outcome, now)
        _subs.value = if (existing == null) {
            _subs.value + rec
        } else {
            _subs.value.map { if (it.id == existing.id) rec else it }
        }
        saveSubs(); saveNodes()
        // On a re-add this is the existing record's id, so callers keep pointing at the same
        // entry.
        return@withLock sub.id
    }


    /** Edit name/URL/interval; applies [outcome] to the edited subscription when one was fetched. */
    suspend fun editSubscription(
        id: String, url: String, name: String, intervalHours: Int?,
        outcome: FetchOutcome.Success?
    ) = mutex.withLock {
        val now = Time.nowMs()
        // An unknown id leaves the list unchanged, yet both saves below still run.
        _subs.value = _subs.value.map { s ->
            if (s.id != id) s else {
                // Editing re-enables a disabled subscription, just as re-adding does.
                val renamed = s.copy(
                    name = name, url = url.trim(), intervalHours = intervalHours, disabled = false
                )
                if (outcome != null) applySuccess(renamed, outcome, now) else renamed
            }
        }
        saveSubs(); saveNodes()
    }

}
