package com.calvovex.client.core.engine

import com.calvovex.client.core.model.ServiceProfile
import com.calvovex.client.engine.CheckOptions
import com.calvovex.client.engine.ConnectEngine
import com.calvovex.client.engine.CoreChecker
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

class LiveConnectionEngine(
    private val probe: NetworkProbe,
) : ConnectionEngine {

    private val core: ConnectEngine = ConnectEngine.create()
    private val checker: CoreChecker = CoreChecker.create(core)

    /** Limits how many service checks run at the same time. */
    private val checkSlots = Semaphore(5)

    private val _state = MutableStateFlow<EngineState>(EngineState.Disconnected)

    /**
     * Measures the latency of a service. When the engine is already connected to that service the
     * live health check is reused; otherwise the network is probed and a service check runs under
     * a [checkSlots] permit. Any failure yields null.
     */
    override suspend fun measureServiceLatency(profile: ServiceProfile): Int? {
        val st = _state.value as? EngineState.Connected
        // When already connected to this service, its health check is reused; a failed or not-ok
        // result returns null without running a fresh check.
        if (st != null && st.target == ConnectTarget.Service(profile.serviceId)) {
            val health = runCatching { core.healthCheck() }.getOrNull()
            return health?.takeIf { it.ok }?.latencyMs?.toInt()
        }
        val cp = toCore(profile) ?: return null
        // A failed probe still lets the check run, with null passed to netContext.
        val net = runCatching { probe.summary() }.getOrNull()
        // The probe runs before the permit is taken, so only the check itself holds one of the
        // five slots.
        return checkSlots.withPermit {
            runCatching {
                checker.checkService(cp, netContext(net), CheckOptions(targets = null))
            }.getOrNull()?.latencyMs?.toInt()
        }
    }

}
