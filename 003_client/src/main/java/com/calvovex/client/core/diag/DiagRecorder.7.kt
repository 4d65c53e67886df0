package com.calvovex.client.core.diag

import com.calvovex.client.core.model.ServiceProfile
import com.calvovex.client.core.storage.AccountStore
import com.calvovex.client.core.storage.storeJson
import com.calvovex.client.diagnostics.collect.Collector
import com.calvovex.client.diagnostics.model.NetworkSnapshot
import com.calvovex.client.diagnostics.model.RecentConnect
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer

class DiagRecorder(
    private val store: AccountStore,
    internal val collector: Collector,
) {
    private companion object {
        private const val RECENT_KEY = "diag.recent"
        private const val RECENT_MAX = 150
    }

    /**
     * Сетевой слепок: снимок коллектора, дополненный проверкой DNS против ожидаемых
     * адресов (IPv4 и IPv6) хостов профиля. Если проверка DNS падает, список DNS пуст.
     */
    suspend fun network(profile: ServiceProfile?): NetworkSnapshot {
        val fresh = withContext(Dispatchers.IO) { collector.network() }
        // If a host appears twice, the later entry's addresses win.
        val expected = profile?.entries.orEmpty().associate { it.host to (it.ipv4 + it.ipv6) }
        val dns = runCatching { collector.dnsCheck(expected) }.getOrDefault(emptyList())
        return fresh.copy(dns = dns)
    }

    private suspend fun appendRecent(serviceId: String, item: RecentConnect) {
        val cur = store.read(RECENT_KEY)
            ?.let { runCatching { storeJson.decodeFromString(ListSerializer(RecentLocal.serializer()), it) }.getOrNull() }
            .orEmpty()
        // Newest entry goes first. The list is shared by all services and capped at 150, so the
        // oldest entries are dropped. A stored list that fails to decode counts as empty and is
        // overwritten.
        val next = (listOf(RecentLocal(serviceId, item)) + cur).take(RECENT_MAX)
        store.write(RECENT_KEY, storeJson.encodeToString(ListSerializer(RecentLocal.serializer()), next))
    }

    /**
     * Results come newest first. They are filtered from the shared 150-entry list, so a service
     * may get fewer than 50 even after more connects.
     */
    suspend fun recentFor(serviceId: String): List<RecentConnect> =
        store.read(RECENT_KEY)
            ?.let { runCatching { storeJson.decodeFromString(ListSerializer(RecentLocal.serializer()), it) }.getOrNull() }
            .orEmpty()
            .filter { it.serviceId == serviceId }
            .map { it.item }
            .take(50)
}
