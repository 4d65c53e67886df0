package com.calvovex.client.core.engine

import com.calvovex.client.core.api.ApiException
import com.calvovex.client.core.api.ClientApi
import com.calvovex.client.core.api.contract.AppliedVia
import com.calvovex.client.core.api.contract.ProfileApplied
import com.calvovex.client.core.api.http.HttpBudget
import com.calvovex.client.core.bridge.ConfigFeature
import com.calvovex.client.core.model.ServiceStatus
import com.calvovex.client.core.model.sameEtag
import com.calvovex.client.core.session.AppSettings
import com.calvovex.client.core.session.ServicesRepository
import com.calvovex.client.core.storage.AccountStore
import com.calvovex.client.core.storage.storeJson
import com.calvovex.client.core.util.Time
import com.calvovex.client.engine.net.ProxyEndpoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

// Cache-first: пригодный кэш раньше сети; нет пригодного кэша → сеть за budgetMs; сеть не ответила → любой кэш.
suspend fun <T> cacheFirst(
    saved: T?,
    savedUsable: Boolean,
    budgetMs: Long,
    useSaved: (T) -> T,
    usedSaved: () -> Unit,
    siteDown: () -> Exception,
    fetch: suspend () -> T?,
): T {
    if (saved != null && savedUsable) {
        usedSaved(); return useSaved(saved)
    }
    // A timeout gives null, like a null fetch, so both fall back to any saved value before
    // failing.
    val fresh = withTimeoutOrNull(budgetMs) { fetch() }
    if (fresh != null) return fresh
    // A saved value that is not usable is returned as is, without passing through useSaved.
    if (saved != null) {
        usedSaved(); return saved // невалидный/проблемный кэш — показать хоть что-то
    }
    throw siteDown() // нет кэша и сети — domain-сообщение (не raw timeout)
}

/**
 * 연결 명령(`select`/`connect`/`cancel`/`disconnect`)이 엔진으로 가는 지점.
 *
 * 화면은 [state] 하나를 그린다 — 엔진 상태에 '연결 중' 합성 상태를 덧씌운 값.
 */
class ConnectionController(
    private val api: ClientApi,
    private val engine: ConnectionEngine,
    private val services: ServicesRepository,
    private val settings: AppSettings,
    private val store: AccountStore,
    private val configFeature: () -> ConfigFeature,
    private val scope: CoroutineScope,
    private val syncEveryMs: () -> Long = { 20_000 },   // 연결 중 버전 동기화 주기
    private val warmUp: () -> Unit = {},                 // 서비스 연결 직전에 한 번 호출
    private val siteDownText: () -> String = { "" },     // 사이트 미응답(NM-NET) 메시지
    private val nodeMissingText: () -> String = { "" },  // resolve() null → 노드를 찾지 못함 메시지
    // VPN 동의를 묻는다. 거부면 false → vpnDeniedText 안내.
    private val prepareVpn: suspend () -> Boolean = { true },
    private val vpnDeniedText: () -> String = { "" },
) {
    private val _selected = MutableStateFlow<ConnectTarget?>(null)
    val selected: StateFlow<ConnectTarget?> = _selected.asStateFlow()

    /** 서비스가 아닌 선택을 해석한 대상. */
    private val _resolved = MutableStateFlow<ResolvedTarget?>(null)
    val resolved: StateFlow<ResolvedTarget?> = _resolved.asStateFlow()

    /** 사용자가 건 조작이 실패했을 때의 한 줄. */
    private val _messages = MutableSharedFlow<String>(extraBufferCapacity = 4)
    val messages: SharedFlow<String> = _messages.asSharedFlow()

    /** 서비스 연결 요청을 준비하는 동안만 세우는 '연결 중' 합성 상태. */
    private val override = MutableStateFlow<EngineState?>(null)

    /** 엔진 상태에 override가 있으면 그것을 덧씌운 값. */
    val state: StateFlow<EngineState> = combine(engine.state, override) { engineState, over ->
        over ?: engineState
    }.stateIn(scope, SharingStarted.Eagerly, EngineState.Idle)

    private var connectJob: Job? = null

    private var versionsEtag: String? = null

    private val applied = AppliedReports { id: String, version: Int, via: AppliedVia, tookMs: Long? ->
        scope.launch {
            // Failures to report are dropped.
            runCatching { api.profileApplied(id.toLong(), ProfileApplied(version, Time.nowIso(), via, tookMs?.toInt())) }
        }
    }

    init {
        // 계정이 바뀌면 그 계정에 저장된 선택을 되살린다.
        scope.launch {
            // Each account emission replaces the selection with that account's stored target, or
            // null if it has none.
            store.account.collect { _selected.value = lastConnected() }
        }
        // 라우팅 설정이 바뀌면 연결된 대상으로 다시 연결한다.
        scope.launch {
            // drop(1) skips the value the flow hands over on collect, so only later routing
            // changes cause a reconnect.
            settings.routing.drop(1).collect { engine.setRouting(it) }
        }
        scope.launch {
            engine.events.collect { ev ->
                if (ev is EngineEvent.ProfileApplied) activeServiceId()?.let { applied.onApplied(it, ev) }
            }
        }
        // 연결된 대상을 마지막 연결로 저장한다.
        scope.launch {
            engine.state.collect {
                applied.onState(it)
                if (it is EngineState.Connected) {
                    // This rewrites the stored value on every Connected emission, not only when
                    // the target changes.
                    store.write(KEY_LAST_CONNECTED, storeJson.encodeToString(ConnectTarget.serializer(), it.target))
                }
            }
        }
        scope.launch {
            engine.state.map { (it as? EngineState.Connected)?.target }
                .distinctUntilChanged()
                .collect { target -> if (target != null) _selected.value = target }
        }
        // 연결되어 있는 동안 syncEveryMs 간격으로 버전을 동기화한다.
        scope.launch {
            engine.state.map { it is EngineState.Connected }
                .distinctUntilChanged()
                .collectLatest { connected ->
                    if (!connected) return@collectLatest
                    // collectLatest cancels this loop as soon as the connection drops. The first
                    // sync runs one full interval after connecting, not at once.
                    while (true) {
                        delay(syncEveryMs())
                        syncNow()
                    }
                }
        }
    }

    /** 엔진이 지금 쓰는 터널 프록시. */
    fun ourTunnelProxy(): ProxyEndpoint? = engine.ourTunnelProxy()

    fun select(target: ConnectTarget) {
        _selected.value = target
        scope.launch {
            store.write(KEY_SELECTION, storeJson.encodeToString(ConnectTarget.serializer(), target))
            // A service selection clears the resolved target.
            _resolved.value = if (target !is ConnectTarget.Service) configFeature().resolve(target) else null
        }
    }

    fun connect(target: ConnectTarget? = _selected.value, why: ConnectWhy = ConnectWhy.User) {
        if (target == null) return
        // Only the latest connect runs. An earlier attempt still preparing is cancelled before the
        // new one starts.
        connectJob?.cancel()
        select(target)
        connectJob = scope.launch {
            // 터널을 올려도 되는지 먼저 묻는다 — 거부면 안내만 하고 멈춘다.
            if (!prepareVpn()) {
                // override has not been set yet, so nothing needs clearing here.
                _messages.tryEmit(vpnDeniedText())
                return@launch
            }
            if (target is ConnectTarget.Service) {
                // 요청을 준비하는 동안 화면에 보일 '연결 중' 단계들.
                override.value = EngineState.Connecting(
                    target, listOf(
                        Step(StepKind.ServiceStatus, StepStatus.Run),
                        Step(StepKind.PickEntry),
                        Step(StepKind.Handshake),
                        Step(StepKind.VerifyExit),
                    ),
                    0,
                )
                warmUp()
                // Only ApiException is handled here. Clearing override hands the screen back to
                // the engine's own state.
                try {
                    engine.connect(request(target, why))
                } catch (error: ApiException) {
                    engine.cancel()
                    override.value = null
                    _messages.tryEmit(error.message)
                    return@launch
                }
                // From here on the engine's own state is shown.
                override.value = null
                // 저장본으로 연결했다면 연결된 뒤 서버 값으로 새로 채운다.
                if (services.usedSaved(target.serviceId)) refreshWhenConnected(target)
            } else {
                val resolved = configFeature().resolve(target)
                if (resolved != null) {
                    _resolved.value = resolved
                    engine.connect(ConnectRequest(target, resolved = resolved, routing = settings.routing.value, why = why))
                } else {
                    _messages.tryEmit(nodeMissingText())
                }
            }
        }
    }

    // 저장본이 쓸 만하면 그것으로 요청을 만들고, 아니면 서버에서 받아 만든다.
    private suspend fun request(target: ConnectTarget.Service, why: ConnectWhy): ConnectRequest {
        val id = target.serviceId
        val saved = services.saved(id)
        // This is null when nothing is saved for the service. Returned as is only when the fetch gives nothing.
        val request = saved?.let {
            ConnectRequest(target, profile = it.profile, service = it.detail, routing = settings.routing.value, why = why,
                profileSource = "cached")
        }
        val savedOk = savedUsable(id, saved)
        return cacheFirst(
            request,
            savedOk,
            CHECK_BUDGET_MS,
            { req: ConnectRequest ->
                // 저장본으로 붙는 동안 서비스 확인과 프로파일 갱신을 백그라운드로 건다.
                val check = scope.async(HttpBudget.Key.QUICK) { services.detail(id, true) }
                scope.launch(HttpBudget.Key.QUICK) { services.profile(id) }
                // The connection waits on the background detail check through verify. The profile
                // fetch is not awaited.
                req.copy(recheck = { check.await() }, profileSource = "fresh")
            },
            { services.markStale(id) },
            { ApiException(ApiException.NETWORK, siteDownText(), 0) },
            {
                ConnectRequest(
                    target,
                    profile = services.profile(id),
                    service = services.detail(id, true),
                    routing = settings.routing.value,
                    why = why,
                    // An unreachable site serves the saved copies (flagged stale).
                    profileSource = if (services.usedSaved(id)) "cached" else "fresh",
                )
            },
        )
    }

    /** 저장본이 있고, 목록 상태가 Active(또는 모름)이며, 상세가 막히지 않았을 때만 저장본을 쓴다. */
    private fun savedUsable(id: String, saved: ServicesRepository.Saved?): Boolean {
        val status = services.cached(id)?.status
        // A service absent from the cached list (null status) still counts as usable.
        val listedOk = status == null || status == ServiceStatus.Active
        return saved != null && listedOk && saved.detail.blockedCause() == null
    }

    /** 마지막으로 연결한 대상, 없으면 마지막 선택. */
    suspend fun lastConnected(): ConnectTarget? {
        // The last connected target wins over the last selection. An undecodable stored value is
        // treated as absent.
        store.read(KEY_LAST_CONNECTED)
            ?.let { runCatching { storeJson.decodeFromString(ConnectTarget.serializer(), it) }.getOrNull() }
            ?.let { return it }
        return store.read(KEY_SELECTION)
            ?.let { runCatching { storeJson.decodeFromString(ConnectTarget.serializer(), it) }.getOrNull() }
    }

    suspend fun usableFromCache(target: ConnectTarget): Boolean =
        if (target is ConnectTarget.Service) {
            savedUsable(target.serviceId, services.saved(target.serviceId))
        } else {
            configFeature().resolve(target) != null
        }

    /** 상시 연결용: 연결을 걸고 ALWAYS_ON_WAIT_MS까지 기다린 뒤 이 대상으로 연결됐는지 돌려준다. */
    suspend fun connectAlwaysOn(target: ConnectTarget): Boolean = coroutineScope {
        // Starts listening to engine state before connect() is issued, so a Connected state
        // reached during the connect itself is not missed.
        val over = async(start = CoroutineStart.UNDISPATCHED) {
            engine.state.first { it is EngineState.Connected && it.target == target }
        }
        connect(target, ConnectWhy.AlwaysOn)
        // On timeout the waiter is cancelled. The result always comes from the engine's current
        // state, not from the waiter.
        if (withTimeoutOrNull(ALWAYS_ON_WAIT_MS) { over.await() } == null) {
            over.cancel()
        }
        (engine.state.value as? EngineState.Connected)?.target == target
    }

    private fun refreshWhenConnected(target: ConnectTarget.Service) {
        scope.launch {
            // Waits up to 120 000 ms. If this target never connects, nothing is refreshed.
            val c = withTimeoutOrNull(ALWAYS_ON_WAIT_MS) {
                engine.state.first { it is EngineState.Connected && it.target == target }
            } as? EngineState.Connected
                ?: return@launch
            services.refresh()
            runCatching { services.detail(target.serviceId, true) }
            val fresh = runCatching { services.profile(target.serviceId) }.getOrNull()
            val live = (engine.state.value as? EngineState.Connected)
                ?.takeIf { it.target == target }
            // The version counts as 0 when the live connection is not this target or has no
            // version. That case falls back to syncNow instead of applying the profile.
            val liveVersion = live?.profileVersion ?: 0
            if (fresh != null && liveVersion > 0 && fresh.supersedes(liveVersion, live?.profileEtag)) {
                engine.applyProfile(fresh)
            } else {
                syncNow()
            }
        }
    }

    fun cancel() {
        connectJob?.cancel()
        override.value = null
        engine.cancel()
    }

    fun disconnect() {
        connectJob?.cancel()
        override.value = null
        engine.disconnect()
    }

    /** 서버의 설정 버전을 보고, 연결된 서비스의 프로파일이 새로우면 적용한다. */
    suspend fun syncNow() {
        // Any failure or a null result ends the sync silently and leaves versionsEtag unchanged.
        val r = try {
            api.profileVersions(versionsEtag)
        } catch (e: Exception) {
            return
        } ?: return
        // The ETag is kept even when nothing is connected, so the next call still sends it.
        versionsEtag = r.etag
        val st = engine.state.value as? EngineState.Connected ?: return
        val id = (st.target as? ConnectTarget.Service)?.serviceId ?: return
        // The target holds the id as a String, so the server id is compared in its string form.
        val item = r.value.services.firstOrNull { it.serviceId.toString() == id } ?: return
        val v = item.configVersion ?: return
        // An unknown version in use counts as 0.
        val using = st.profileVersion ?: 0
        // A server version older than the one in use never replaces it. For example, with version
        // 5 in use, server 4 is skipped, server 5 with the same ETag is skipped, and server 6 is
        // fetched.
        if (v < using) return
        // 같은 버전이면 ETag가 다를 때만 새로 받는다.
        if (v == using && (item.etag == null || sameEtag(item.etag, st.profileEtag))) return
        runCatching { services.profile(id, item.latestChange) }.getOrNull()?.let { engine.applyProfile(it) }
    }

    // This reads the combined state, so it also names the service while the synthetic Connecting
    // state is shown.
    fun activeServiceId(): String? = (state.value.target as? ConnectTarget.Service)?.serviceId

    companion object {
        /** 마지막 선택을 저장하는 키. */
        const val KEY_SELECTION = "selection"

        /** 마지막으로 연결한 대상을 저장하는 키. */
        const val KEY_LAST_CONNECTED = "last_connected"

        /** 연결될 때까지 기다리는 최대 시간. */
        const val ALWAYS_ON_WAIT_MS = 120_000L

        /** 저장본을 쓸 때 확인에 주는 시간 예산. */
        const val CHECK_BUDGET_MS = 6_500L
    }
}
