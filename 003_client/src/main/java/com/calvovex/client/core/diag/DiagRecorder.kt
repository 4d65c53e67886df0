package com.calvovex.client.core.diag

import com.calvovex.client.core.engine.AttemptRecord
import com.calvovex.client.core.engine.ConnectTarget
import com.calvovex.client.core.engine.ConnectionEngine
import com.calvovex.client.core.engine.EngineState
import com.calvovex.client.core.session.ServicesRepository
import com.calvovex.client.core.session.SessionRepository
import com.calvovex.client.core.session.SessionState
import com.calvovex.client.core.storage.AccountStore
import com.calvovex.client.core.util.currentTimeMillis
import com.calvovex.client.diagnostics.api.DiagnosticsApi
import com.calvovex.client.diagnostics.collect.Collector
import com.calvovex.client.diagnostics.collect.Connectivity
import com.calvovex.client.diagnostics.collect.CrashCapture
import com.calvovex.client.diagnostics.queue.DiagQueue
import com.calvovex.client.diagnostics.queue.DiagUploader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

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
        /**
         * 21,600,000 ms is 6 hours.
         */
        const val INTERIM_MS = 21_600_000L
    }

    internal val lock = Mutex()
    internal var open: OpenSession? = null

    /** Per-profileId останній attempt. */
    private val lastAttempt = mutableMapOf<String, Pair<AttemptRecord, ProfileRefs>>()

    private val _lastFailureId = MutableStateFlow<String?>(null)
    // True only once the uploader reports an Uploaded status whose claimedId equals the last
    // failure id; otherwise null, never false.
    val lastFailureReported: StateFlow<Boolean?> =
        combine(_lastFailureId, uploader.status) { id, st ->
            id?.let { qid ->
                if ((st as? DiagUploader.UploadStatus.Uploaded)?.claimedId == qid) true else null
            }
        }.stateIn(scope, SharingStarted.Eagerly, null)

    init {
        // Evaluated when a crash is captured, so it reflects the engine state at that moment; a
        // non-numeric serviceId becomes null.
        CrashCapture.setState {
            val st = engine.state.value
            CrashCapture.State(
                wasConnected = st is EngineState.Connected,
                serviceId = (st as? EngineState.Connected)?.target
                    ?.let { it as? ConnectTarget.Service }?.serviceId?.toLongOrNull(),
                profileVersion = (st as? EngineState.Connected)
                    ?.takeIf { (it.target as? ConnectTarget.Service)?.serviceId != null }
                    ?.profileVersion,
            )
        }
        scope.launch { engine.events.collect { ev ->
            when (ev) {
                is ConnectionEvent.ProfileConfiguring -> {
                    val tgt = ev.target as? ConnectTarget.Service
                    // A new configuring round drops the profile's previous attempt.
                    lastAttempt.remove(ev.profileId)
                    if (tgt != null) lock.withLock { ensureOpenLocked(tgt, deviceName, ev.startedAt) }
                }
                is ConnectionEvent.AttemptFinished -> lock.withLock {
                    // profileId is read as "serviceId:version"; any other shape is ignored, with
                    // no record, snapshot or note.
                    val parts = ev.profileId.split(":")
                    if (parts.size == 2) {
                        val pv = parts[1].toIntOrNull()
                        // Version preference is the attempt's own, then the open session's if it
                        // is for the same service, then the one parsed from profileId.
                        val a = ev.attempt.copy(profileVersion = ev.attempt.profileVersion
                            ?: (if (open?.serviceId == parts[0]) open?.profileVersion else null) ?: pv)
                        // An unparsable version is stored as 0 in the refs.
                        val refs = ProfileRefs(parts[0], pv ?: 0, open?.serviceName)
                        // A disconnected attempt clears the profile's entry instead of being kept
                        // as its last attempt.
                        if (a.phase == ConnectPhase.DISCONNECTED) lastAttempt.remove(ev.profileId)
                        else lastAttempt[ev.profileId] = a to refs
                        val id = open?.let {
                            snapshotLocked(it, endedAt = a.finishedAt, reason = WindowEnd.SESSION_END)
                        }
                        note { collector.onAttempt(a, refs, Connectivity.hint(store.current()?.backend), id) }
                    }
                }
                is ConnectionEvent.TransportDiag -> lock.withLock {
                    // Counters go to the open session only while connected to the same service;
                    // otherwise the event is reported as a standalone transport failure without a
                    // backend hint.
                    val t = engine.state.value.takeIf {
                        it is EngineState.Connected && open?.serviceId == it.target.serviceId()
                    }?.target as? ConnectTarget.Service
                    if (t == null) note { collector.onTransportFailure(ev, Connectivity.hint(null)) }
                    else ensureOpenLocked(t, deviceName, now()).counters.add(ev)
                }
                else -> {}
            }
        } }
        scope.launch { engine.state.collect { st ->
            when (st) {
                is EngineState.Connected -> {
                    val tgt = st.target as? ConnectTarget.Service
                    if (tgt != null) lock.withLock {
                        val o = open
                        // A different service replaces the open session; for the same service only
                        // a missing profileVersion is filled in, and only once.
                        if (o == null || o.serviceId != tgt.serviceId) ensureOpenLocked(tgt, deviceName, startedAt = now())
                        else if (o.profileVersion == null && st.profileVersion != null) {
                            o.profileVersion = st.profileVersion; persistOpen() }
                    }
                }
                is EngineState.Error -> lock.withLock {
                    // The window is split before the error is reported, so the error belongs to a
                    // fresh window.
                    startNewWindowLocked()
                    // Помилки без id не репортуємо.
                    if (st.source != ErrorSource.COMMAND || open?.solo != true) {
                        st.error.id?.let { id -> note {
                            collector.onCommandError(st.error, CrashContext.capture(), Connectivity.hint(store.current()?.backend), id) } }
                    }
                }
                EngineState.Disconnected -> lock.withLock { snapshotLocked(null, now(), WindowEnd.SESSION_END) }
                else -> {}
            }
        } }
        scope.launch { engine.stats.collect { s -> lock.withLock {
            // Only the first stats sample of a session is kept, with handshakeMs zeroed.
            open?.let { if (it.first == null) it.first = s.copy(handshakeMs = 0) } } } }
        scope.launch { connectivity.switches.collect { _ ->
            lock.withLock { open?.transports?.add(engine.state.value.serviceId()) }
            if (open != null) note { collector.onNetworkSwitch(
                engine.state.value.let { it as? EngineState.Connected }?.target?.serviceId(),
                engine.state.value.let { it as? EngineState.Connected }?.currentPath ?: emptyList(),
                Connectivity.hint(store.current()?.backend)) } } }
        // Кожні 30 с: проміжний знімок, якщо настав час, і збереження відкритої сесії.
        scope.launch { while (true) {
            delay(30_000L)
            interimIfDue()
            persistOpen()
        } }
        // Стежимо за входом і виходом з акаунта.
        scope.launch { var prev: SessionState = SessionState.Loading; session.state.collect { st ->
            if (st is SessionState.LoggedIn && prev !is SessionState.LoggedIn) {
                // Refresh and probe run only on the transition into LoggedIn, not on repeated
                // LoggedIn emissions.
                services.refresh(); services.autoProbeOnce()
            }
            val nowL = st is SessionState.LoggedIn
            // Sign-out is noted only when leaving LoggedIn.
            if (!nowL && prev is SessionState.LoggedIn) note { collector.onAccount(Account.SessionState.SIGNED_OUT) }
            if (nowL) {
                note { collector.onAccount(Account.SessionState.SIGNED_IN) }
                val a = services.servers.value.let { it as? dev.calvovex.data.core.api.ApiResult.Success }?.value
                    ?.let { s -> entities.EmptySystemIs(s.empty).takeIf { it.isReached }
                        ?.only()?.let { Triple(it.facts, s.lastAppliedAt, s.eventualCount) } }
                // With no open session, a solo session with a blank service id is opened to hold
                // the facts; command errors are not reported while such a session is open.
                if (a != null) lock.withLock { facts(open ?: ensureOpenLocked(
                    ConnectTarget.Service(""), deviceName, now(), solo = true),
                    a.first, a.third, a.second); persistOpen() }
            }
            // Updated last so the checks above compare against the previous emission.
            prev = st
        } }
    }
}
