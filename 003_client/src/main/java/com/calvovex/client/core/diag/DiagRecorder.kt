package com.calvovex.client.core.diag

import com.calvovex.client.core.engine.AttemptRecord
import com.calvovex.client.core.engine.ConnectTarget
import com.calvovex.client.core.engine.ConnectionEngine
import com.calvovex.client.core.engine.EngineEvent
import com.calvovex.client.core.engine.EngineState
import com.calvovex.client.core.engine.Probe
import com.calvovex.client.core.model.ServiceProfile
import com.calvovex.client.core.session.ServicesRepository
import com.calvovex.client.core.session.SessionRepository
import com.calvovex.client.core.session.SessionState
import com.calvovex.client.core.storage.AccountStore
import com.calvovex.client.core.storage.storeJson
import com.calvovex.client.core.util.Time
import com.calvovex.client.core.util.currentTimeMillis
import com.calvovex.client.diagnostics.api.DiagnosticsApi
import com.calvovex.client.diagnostics.collect.Collector
import com.calvovex.client.diagnostics.collect.Connectivity
import com.calvovex.client.diagnostics.collect.CrashCapture
import com.calvovex.client.diagnostics.model.ConnectAttemptRecord
import com.calvovex.client.diagnostics.model.CoreError
import com.calvovex.client.diagnostics.model.Disconnect
import com.calvovex.client.diagnostics.model.EntryStat
import com.calvovex.client.diagnostics.model.ExitCheck
import com.calvovex.client.diagnostics.model.InUse
import com.calvovex.client.diagnostics.model.LatencyStat
import com.calvovex.client.diagnostics.model.NetworkSnapshot
import com.calvovex.client.diagnostics.model.RecentConnect
import com.calvovex.client.diagnostics.model.SessionSummaryRecord
import com.calvovex.client.diagnostics.model.TelemetryRecord
import com.calvovex.client.diagnostics.privacy.LogSanitizer
import com.calvovex.client.diagnostics.queue.DiagQueue
import com.calvovex.client.diagnostics.queue.DiagUploader
import com.calvovex.client.diagnostics.queue.QueuedItem
import com.calvovex.client.diagnostics.util.Ids
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

/**
 * Records diagnostics: device and network snapshots, crash reports and
 * session summaries, queued for upload.
 */
class DiagRecorder(
    private val scope: CoroutineScope,
    private val engine: ConnectionEngine,
    internal val collector: Collector,
    private val connectivity: Connectivity,
    private val queue: DiagQueue,
    private val uploader: DiagUploader,
    private val api: DiagnosticsApi,
    private val store: AccountStore,
    private val session: SessionRepository,
    private val services: ServicesRepository,
    private val deviceName: String,
    /** Джерело поточного часу в мс. */
    internal val now: () -> Long = { currentTimeMillis() },
) {
    private companion object {
        const val KEY_OPEN = "diag.session"
        const val KEY_RECENT = "diag.recent"
        const val RECENT_MAX = 150
        /**
         * 21,600,000 ms is 6 hours.
         */
        const val INTERIM_MS = 21_600_000L
    }

    internal val lock = Mutex()
    private var open: OpenSession? = null

    /**
     * Most recent attempt per service id, together with the ProfileRefs built for it. Keyed by the
     * string service id, while the open session stores the parsed Long.
     */
    private val lastAttempt = mutableMapOf<String, Pair<AttemptRecord, ProfileRefs>>()

    /**
     * Holds the id of the latest failed record and stays null until one is seen.
     */
    private val _lastFailureId = MutableStateFlow<String?>(null)
    // True only once the uploader's sent ids hold the last failure id; otherwise null, never false.
    val lastFailureReported: StateFlow<Boolean?> =
        combine(_lastFailureId, uploader.status) { id, st ->
            id?.let { qid ->
                if (qid in st.sentIds) true else null
            }
        }.stateIn(scope, SharingStarted.Eagerly, null)

    init {
        // Evaluated when a crash is captured, so it reflects the engine state at that moment; a
        // non-numeric serviceId becomes null.
        CrashCapture.state = {
            val st = engine.state.value
            CrashCapture.State(
                connected = st is EngineState.Connected,
                serviceId = (st as? EngineState.Connected)?.target
                    ?.let { it as? ConnectTarget.Service }?.serviceId?.toLongOrNull(),
                configVersion = (st as? EngineState.Connected)
                    ?.takeIf { (it.target as? ConnectTarget.Service)?.serviceId != null }
                    ?.profileVersion,
            )
        }
        scope.launch { engine.events.collect { ev ->
            when (ev) {
                is EngineEvent.AttemptFinished -> onAttempt(ev.record)
                is EngineEvent.Disconnected -> endSession(ev.target, ev.reason)
                is EngineEvent.Reconnected -> addDisconnect(ev.target, ev.reason, reconnected = true)
                is EngineEvent.TransportFallback -> lock.withLock { open = open?.let { it.copy(switchCount = it.switchCount + 1) } }
                else -> {}
            }
        } }
        scope.launch { engine.state.collect { st -> if (st is EngineState.Connected) startSession(st) } }
        // Bytes are the session's running totals.
        scope.launch { engine.stats.collect { s -> if (s != null) lock.withLock {
            open = open?.copy(bytesUp = s.upBytes, bytesDown = s.downBytes) } } }
        scope.launch { connectivity.switches.collect { _ ->
            lock.withLock { open = open?.let { it.copy(networkChanges = it.networkChanges + 1) } } } }
        // Кожні 30 с: проміжний знімок, якщо настав час, і збереження відкритої сесії.
        scope.launch { while (true) {
            delay(30_000L)
            lock.withLock { open = open?.copy(lastSeenAt = now()) }
            interimIfDue()
            persistOpen()
        } }
        // Стежимо за входом в акаунт.
        scope.launch { var prev: SessionState = SessionState.Loading; session.state.collect { st ->
            // Runs only on the transition into SignedIn, not on repeated SignedIn emissions.
            if (st is SessionState.SignedIn && prev !is SessionState.SignedIn) onSignedIn()
            // Updated last so the check above compares against the previous emission.
            prev = st
        } }
    }

    /**
     * In OpenSession, id, accountId, serviceId, startedAt and lastSeenAt have no defaults, so
     * kotlinx.serialization rejects stored data missing any of them; only the defaulted counters and
     * lists may be absent.
     */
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

    /** A recent connect together with the id of the service it belongs to. */
    @Serializable
    private data class RecentLocal(val serviceId: String, val item: RecentConnect)

    /** Registers the current device, queues pending crash reports and closes
     *  out a session left open by an unclean exit. */
    suspend fun onSignedIn() {
        // Without a signed-in account nothing is collected, queued or uploaded.
        val accountId = store.account.value ?: return
        val device = withContext(Dispatchers.IO) { collector.device() }
        val net = withContext(Dispatchers.IO) { collector.network() }

        // This runs fire-and-forget and any failure is swallowed, so device registration never
        // delays or blocks queuing crash reports.
        scope.launch(Dispatchers.IO) {
            runCatching { api.putCurrentDevice(device, deviceName) }
        }

        for (crash in withContext(Dispatchers.IO) { CrashCapture.takePending(device, net, allowedAll()) }) {
            withContext(Dispatchers.IO) {
                queue.add(
                    QueuedItem(crash.id, null, now(), crash = crash),
                )
            }
        }

        // An undecodable saved session is treated the same as none.
        val saved = store.read(KEY_OPEN)?.let {
            runCatching { storeJson.decodeFromString<OpenSession>(it) }.getOrNull()
        }
        // Every exit path after this kicks the uploader, so queued crash reports are sent even
        // without a saved session.
        if (saved == null) {
            uploader.kick()
            return
        }
        // The saved session is removed before the account check, so one left by a different
        // account is dropped rather than kept for later.
        store.delete(KEY_OPEN)
        if (saved.accountId != accountId) {
            uploader.kick()
            return
        }
        val killed = Disconnect(
            at = Time.iso(saved.lastSeenAt),
            reason = "system_killed",
            reconnected = false,
        )
        // The session is closed at its last-seen time, with a synthetic unclean "system_killed"
        // disconnect appended, since the real exit time is unknown.
        val ended = summary(saved.copy(disconnects = saved.disconnects + killed), saved.lastSeenAt, true)
        enqueue(saved.accountId, ended)
        uploader.kick()
    }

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

    /** Records one finished connection attempt. */
    suspend fun onAttempt(record: AttemptRecord) {
        val target = record.target as? ConnectTarget.Service ?: return
        // A service id that is not numeric drops the whole attempt. Nothing is recorded or
        // enqueued for it.
        val serviceIdNum = target.serviceId.toLongOrNull() ?: return
        val profile = services.cachedProfile(target.serviceId)
        val refs = ProfileRefs(profile)
        // This map is updated before the account check, so it tracks attempts even when nobody is
        // signed in. Non-numeric service ids never reach it.
        lastAttempt[target.serviceId] = record to refs

        // Without an account the attempt is neither enqueued nor added to recent connects, and the
        // last failure id stays as it was.
        val acct = store.account.value ?: return
        val id = Ids.uuid()

        // Device details are collected on the IO dispatcher.
        val device = withContext(Dispatchers.IO) { collector.device() }
        val net = network(profile)
        val failedStep = record.failedStep?.let { EngineMap.step(it) }
        // The duration is clamped at zero when the finish time precedes the start. The error text
        // is sanitized first and then cut to 1000 characters.
        val out = ConnectAttemptRecord(
            id = id,
            occurredAt = Time.iso(record.finishedAt),
            serviceId = serviceIdNum,
            configVersion = record.configVersion,
            trigger = record.trigger,
            result = if (record.connected) "connected" else "failed",
            inUse = record.inUse?.let { EngineMap.inUse(it, refs) },
            steps = EngineMap.steps(record) { it?.let { n -> LogSanitizer.clean(n, refs.allowed) } },
            attempts = record.probes.map { EngineMap.attempt(it, refs) },
            exit = record.expectedExit?.let { exp ->
                // The match flag stays null when the actual exit is unknown.
                ExitCheck(listOf(exp), record.actualExit, record.actualExit?.let { it == exp })
            },
            uiStep = failedStep,
            failedPhase = EngineMap.phase(record.failedPhase),
            errorCode = record.errorCode,
            coreError = record.errorText?.let { CoreError(null, LogSanitizer.clean(it, refs.allowed).take(1000)) },
            durationMs = (record.finishedAt - record.startedAt).coerceAtLeast(0L),
            retries = EngineMap.retries(record),
            network = net,
            device = device,
        )
        enqueue(acct, out)
        if (record.connected) {
            // A connect that succeeded after some of its probes failed still counts as the last failure.
            if (record.probes.any { it.result != "ok" }) _lastFailureId.value = out.id
        } else {
            _lastFailureId.value = out.id
        }
        // Add this attempt to the service's recent connects.
        val summary = RecentConnect(
            at = out.occurredAt,
            ok = record.connected,
            step = failedStep,
            errorCode = record.errorCode,
            configVersion = record.configVersion,
            address = record.inUse?.address,
            transportId = out.inUse?.transportId,
        )
        appendRecent(target.serviceId, summary)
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
        return fresh.copy(dnsCheck = dns)
    }

    private suspend fun appendRecent(serviceId: String, item: RecentConnect) {
        val cur = store.read(KEY_RECENT)
            ?.let { runCatching { storeJson.decodeFromString(ListSerializer(RecentLocal.serializer()), it) }.getOrNull() }
            .orEmpty()
        // Newest entry goes first. The list is shared by all services and capped at 150, so the
        // oldest entries are dropped. A stored list that fails to decode counts as empty and is
        // overwritten.
        val next = (listOf(RecentLocal(serviceId, item)) + cur).take(RECENT_MAX)
        store.write(KEY_RECENT, storeJson.encodeToString(ListSerializer(RecentLocal.serializer()), next))
    }

    /**
     * Results come newest first. They are filtered from the shared 150-entry list, so a service
     * may get fewer than 50 even after more connects.
     */
    suspend fun recentFor(serviceId: String): List<RecentConnect> =
        store.read(KEY_RECENT)
            ?.let { runCatching { storeJson.decodeFromString(ListSerializer(RecentLocal.serializer()), it) }.getOrNull() }
            .orEmpty()
            .filter { it.serviceId == serviceId }
            .map { it.item }
            .take(50)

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

    // Records a disconnect on the open session if it belongs to the target's service.
    suspend fun addDisconnect(target: ConnectTarget, reason: String, reconnected: Boolean) {
        // Targets that are not a service, or whose id is not numeric, are ignored.
        val serviceId = (target as? ConnectTarget.Service)?.serviceId?.toLongOrNull() ?: return
        lock.withLock {
            val s = open ?: return
            if (s.serviceId != serviceId) return
            val d = Disconnect(at = Time.iso(now()), reason = reasonOf(reason), reconnected = reconnected)
            open = s.copy(lastSeenAt = now(), disconnects = s.disconnects + d)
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
        store.delete(KEY_OPEN)
    }

    // Sends an interim summary when the last one is at least 6 hours old.
    private suspend fun interimIfDue() {
        val s = lock.withLock { open } ?: return
        if (now() - s.lastInterimAt < INTERIM_MS) return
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

    private suspend fun summary(s: OpenSession, endedAt: Long, interrupted: Boolean): SessionSummaryRecord {
        // Collector calls run on the IO dispatcher, one after the other.
        val device = withContext(Dispatchers.IO) { collector.device() }
        val network = withContext(Dispatchers.IO) { collector.network() }
        // Duration is whole seconds, truncated and floored at zero: 90,500 ms elapsed gives 90,
        // and a start later than endedAt gives 0.
        return SessionSummaryRecord(
            id = Ids.uuid(), sessionId = s.id, serviceId = s.serviceId,
            configVersion = s.configVersion, startedAt = Time.iso(s.startedAt),
            endedAt = if (interrupted) Time.iso(endedAt) else null, final = interrupted,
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
        store.write(KEY_OPEN, storeJson.encodeToString(s))
    }
}
