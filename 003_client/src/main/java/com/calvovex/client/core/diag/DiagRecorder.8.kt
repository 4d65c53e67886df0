package com.calvovex.client.core.diag

import com.calvovex.client.core.engine.AttemptRecord
import com.calvovex.client.core.engine.ConnectTarget
import com.calvovex.client.core.engine.EngineState
import com.calvovex.client.core.engine.Probe
import com.calvovex.client.core.storage.AccountStore
import com.calvovex.client.diagnostics.model.EntryStat
import com.calvovex.client.diagnostics.model.LatencyStat
import com.calvovex.client.diagnostics.util.Ids
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class DiagRecorder(
    private val store: AccountStore,
    private val now: () -> Long,
) {
    private val lock = Mutex()

    private var open: OpenSession? = null

    /**
     * Keyed by the string service id, while the open session stores the parsed Long.
     */
    private val lastAttempt: MutableMap<String, Pair<AttemptRecord, ProfileRefs>> = mutableMapOf()

    /**
     * Коннект начался: читает снимок последней попытки для сервиса, собирает статистику
     * по адресам и кладёт open-строку, затем сохраняет её. Идемпотентно: повторный вызов
     * с тем же serviceId не плодит вторую строку.
     */
    suspend fun startSession(st: EngineState.Connected) {
        val target = st.target
        if (target !is ConnectTarget.Service) return
        // A non-numeric service id starts no session.
        val serviceId = target.serviceId.toLongOrNull() ?: return
        val acct = store.account.value ?: return
        lock.withLock {
            // This return leaves startSession entirely, so persistOpen is not called again for an
            // already open service.
            if (open?.serviceId == serviceId) return // идемпотентно: уже пишет эту сессию
            val snap = lastAttempt[target.serviceId]
            val rec: AttemptRecord? = snap?.first
            val refs: ProfileRefs = snap?.second ?: ProfileRefs(null)
            val probes: List<Probe> = rec?.probes ?: emptyList()
            // One EntryStat per distinct probe address; with no recorded attempt the list is
            // empty. Example: ok probes of 10, 20 and 40 ms give average 23 (toInt truncates
            // 23.33), min 10, max 40, count 3.
            val stats: List<EntryStat> = probes.groupBy { it.address }.map { (addr, list) ->
                val oks: List<Int> = list.filter { it.result == "ok" }.map { it.ms.toInt() }
                val tcp = list.filter { it.network == "tcp" }
                val udp = list.filter { it.network == "udp" }
                EntryStat(
                    entryId = refs.entryId(addr),
                    address = addr,
                    // null, если проб этой сети не было
                    tcpOk = if (tcp.isNotEmpty()) tcp.any { it.result == "ok" } else null,
                    udpOk = if (udp.isNotEmpty()) udp.any { it.result == "ok" } else null,
                    latencyMs = if (oks.isEmpty()) null
                    else LatencyStat(oks.average().toInt(), oks.min(), oks.max(), oks.size),
                )
            }
            // One reading fills both timestamps, so they start equal.
            val t: Long = now()
            val s = OpenSession(
                Ids.uuid(),
                acct,
                serviceId,
                st.profileVersion,
                st.since,
                t,
                t,
                entryStats = stats,
                inUse = rec?.inUse?.let { EngineMap.inUse(it, refs) },
            )
            open = s
        }
        persistOpen()
    }
}
