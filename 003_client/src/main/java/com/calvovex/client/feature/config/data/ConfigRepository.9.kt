package com.calvovex.client.feature.config.data

import com.calvovex.client.core.util.Time
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ConfigRepository {
    /**
     * Serializes read-modify-write of the flows so concurrent edits aren't lost.
     */
    private val mutex = Mutex()
    private val _nodes = MutableStateFlow<List<NodeRecord>>(emptyList())
    private val _subs = MutableStateFlow<List<SubRecord>>(emptyList())
    private val _chains = MutableStateFlow<List<ChainRecord>>(emptyList())
    private val _prefs = MutableStateFlow(ConfigPrefs())
    private val _latency = MutableStateFlow<Map<String, Latency>>(emptyMap())

    /** Delete a subscription and every node that came from it. */
    suspend fun deleteSubscription(id: String) = mutex.withLock {
        val removedIds = _nodes.value.filter { it.subId == id }.map { it.id }.toSet()
        _nodes.value = _nodes.value.filter { it.subId != id }
        _subs.value = _subs.value.filter { it.id != id }
        dropChainsUsing(removedIds)
        // routing rules are stored per subscription
        getStore().delete(rulesKey(id))
        _prefs.value = _prefs.value.copy(
            collapsed = _prefs.value.collapsed - id,
            expanded = _prefs.value.expanded - id,
        )
        saveNodes(); saveSubs(); savePrefs()
    }

    suspend fun saveChain(chain: ChainRecord): String {
        return mutex.withLock {
            // An empty id marks a new chain; only then are an id and createdAt assigned.
            val r = if (chain.id.isEmpty()) chain.copy(id = newId("c-"), createdAt = Time.nowMs()) else chain
            val exists = _chains.value.any { it.id == r.id }
            // An existing chain is replaced in its current position; a new one goes at the end.
            _chains.value = if (exists) _chains.value.map { if (it.id == r.id) r else it } else _chains.value + r
            // drop the stale latency result for this chain
            _latency.value = _latency.value - r.id
            saveChains()
            r.id
        }
    }

    suspend fun renameChain(id: String, name: String) = mutex.withLock {
        // An unknown id leaves the list unchanged but still saves.
        _chains.value = _chains.value.map { if (it.id == id) it.copy(name = name) else it }; saveChains()
    }
}
