package com.calvovex.client.core.engine

import com.calvovex.client.core.model.ServiceProfile
import com.calvovex.client.diagnostics.model.SiteTest
import com.calvovex.client.engine.net.ProxyEndpoint
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/** Pure-Kotlin контракт «как подключиться». */
interface ConnectionEngine {

    /**
     * StateFlow gives each new collector the latest value at once, and an equal value set twice is
     * not emitted again.
     */
    val state: StateFlow<EngineState>
    val stats: StateFlow<TrafficStats?>
    /**
     * Events have no current value, so a collector that subscribes late may miss ones already
     * emitted.
     */
    val events: SharedFlow<EngineEvent>

    /** Намерение «подключить X через Y». */
    fun connect(request: ConnectRequest)
    fun cancel()
    fun disconnect()

    /** Применить профиль сервиса. */
    fun applyProfile(profile: ServiceProfile)

    fun applyPendingUpdate()
    fun dismissUpdateNotice()
    /** Задать режим маршрутизации. */
    fun setRouting(mode: RoutingMode)

    /** Прогресс проверки per-request. */
    fun check(request: CheckRequest): Flow<CheckProgress>

    /** Измерения задержки. */
    suspend fun measureLatency(hops: List<Hop>): Int?
    suspend fun measureServiceLatency(profile: ServiceProfile): Int?

    /** UDP-проверка через hop; по умолчанию null (не поддерживается). */
    suspend fun testUdp(hop: Hop): Boolean? = null
    /** Заблокирован ли target; по умолчанию false. */
    fun testBlocked(target: ConnectTarget?): Boolean = false
    /** Проверка доступности сайта. */
    suspend fun testSite(site: String): SiteTest?

    /** Лог ядра. */
    val coreLog: CoreLog

    /** Прокси нашего туннеля; по умолчанию null. */
    fun ourTunnelProxy(): ProxyEndpoint? = null
}
