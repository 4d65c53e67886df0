package com.calvovex.client.feature.config.data

import com.calvovex.client.core.storage.storeJson
import com.calvovex.client.importer.subscription.FetchOutcome
import kotlinx.coroutines.flow.MutableStateFlow

class ConfigRepository {
    private val _nodes = MutableStateFlow<List<NodeRecord>>(emptyList())

    /** Merges a successful fetch into the stored node list. Nodes that were
     *  already known (same identity key) keep their id and add time; user
     *  removals and renames are applied. Chains that used nodes which are gone
     *  are dropped, the subscription's rules are saved, and the updated
     *  subscription record is returned. */
    private suspend fun applySuccess(
        sub: SubRecord,
        outcome: FetchOutcome.Success,
        now: Long,
    ): SubRecord {
        val result = outcome.result
        val existing = _nodes.value.filter { it.subId == sub.id }
        // Records for which proxy() returns null get no key, so they are never matched and their
        // ids end up in gone.
        val byKey = existing.mapNotNull { r -> proxy(r)?.let { it.identityKey to r } }.toMap()
        val fresh = ArrayList<NodeRecord>()
        for (e in result.nodes) {
            val key = e.node.identityKey
            if (key in sub.removed) continue
            // Removal and rename lookups both use the fetched identity key, taken before the
            // rename is applied.
            val node = sub.renamed[key]?.let { e.node.copy(it) } ?: e.node
            val old = byKey[key]
            fresh += NodeCodec.record(node, old?.id ?: newId("n-"), sub.id, old?.addedAt ?: now)
        }
        // Old ids not reused by any fresh record: nodes missing from the fetch, removed by the
        // user, or whose record proxy() could not read.
        val gone = existing.map { it.id }.toSet() - fresh.map { it.id }.toSet()
        // Only this subscription's nodes are replaced; other nodes keep their order, with the
        // fresh ones appended after them.
        _nodes.value = _nodes.value.filter { it.subId != sub.id } + fresh
        if (gone.isNotEmpty()) dropChainsUsing(gone)

        store.write(
            rulesKey(sub.id),
            storeJson.encodeToString(SubRules.serializer(), SubRules.of(result)),
        )

        val info = outcome.meta.userInfo
        // A success resets the failure count, error and retry time.
        return sub.copy(
            updatedAt = now,
            lastSuccessAt = now,
            lastError = null,
            lastErrorAt = null,
            failCount = 0,
            retryAt = null,
            format = result.format.name,
            upload = info?.upload,
            download = info?.download,
            total = info?.total,
            expire = info?.expire,
            ruleCount = result.ruleCount,
        )
    }
}
