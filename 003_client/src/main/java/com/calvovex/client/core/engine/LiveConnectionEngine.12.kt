package com.calvovex.client.core.engine

import com.calvovex.client.engine.CheckOptions
import com.calvovex.client.engine.ConnectEngine
import com.calvovex.client.engine.CoreChecker
import com.calvovex.client.engine.HopResult
import com.calvovex.client.engine.HopsCheck
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

class LiveConnectionEngine(
    val core: ConnectEngine,
    private val checker: CoreChecker,
    private val checkSlots: Semaphore,
) : ConnectionEngine {

    /**
     * Returns the final hop's latency in milliseconds, or null when there are no hops, the check
     * fails or returns no hops, or the chain is unusable.
     */
    override suspend fun measureLatency(hops: List<Hop>): Int? {
        // Empty input returns before taking a permit from checkSlots.
        if (hops.isEmpty()) return null
        // Any failure of the check counts as no measurement.
        val res: HopsCheck = checkSlots.withPermit {
            runCatching {
                checker.checkHops(hops.map { specOf(it) }, opts = CheckOptions(onProgress = null), existing = running())
            }.getOrNull()
        } ?: return null
        val last: HopResult = res.hops.lastOrNull() ?: return null
        // A latency only counts when the final hop answered and the whole chain is usable.
        return if (last.ok && res.usable) last.latencyMs?.toInt() else null
    }

}
