package com.calvovex.client.core.engine

import com.calvovex.client.diagnostics.model.SiteResult
import com.calvovex.client.diagnostics.model.SiteTest
import com.calvovex.client.engine.CheckOptions
import com.calvovex.client.engine.ConnectEngine
import com.calvovex.client.engine.CoreChecker
import com.calvovex.client.engine.RunningCore
import com.calvovex.client.engine.net.CoreNet
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.serialization.json.Json

class LiveConnectionEngine(
    private val coreNet: CoreNet,
    private val core: ConnectEngine,
    private val checker: CoreChecker,
    private val checkSlots: Semaphore,
) : ConnectionEngine {
    private companion object {
        val ProfileJson = Json {
            ignoreUnknownKeys = true
            isLenient = true
        }
    }

    private val _state = MutableStateFlow<EngineState>(EngineState.Disconnected)

    override suspend fun testUdp(hop: Hop): Boolean? {
        // Each check holds a slot, which caps how many checks run at once.
        return checkSlots.withPermit {
            // Only a usable check result reports its UDP verdict; any failure yields null.
            runCatching { checker.checkHops(listOf(specOf(hop)), options = CheckOptions(), running = running()) }
                .getOrNull()
                ?.takeIf { it.usable }
                ?.udpOk
        }
    }

    override fun testBlocked(target: ConnectTarget?): Boolean {
        // Checks can only be blocked when they share the connection's core.
        if (!checker.sharesConnectionCore) return false
        // While connected, a check is blocked unless it targets the connected target. While
        // connecting, every check is blocked.
        return when (val s = _state.value) {
            is EngineState.Connected -> target == null || s.target != target
            is EngineState.Connecting -> true
            else -> false
        }
    }

    /** The running core that checks go through, when checks share the connection core. */
    private suspend fun running(): RunningCore? =
        if (checker.sharesConnectionCore) core.runningCore() else null

    override suspend fun testSite(site: String): SiteTest {
        val input = site.trim()
        val host = input
            .removePrefix("https://")
            .removePrefix("http://")
            .substringBefore('/').substringBefore('?').substringBefore(' ')
            .lowercase()
        // A host with no dot is reported as a failed direct lookup without probing. If the host is
        // blank, the raw input stands in for it.
        if (host.isBlank() || '.' !in host) {
            return SiteTest(input, host.ifBlank { input }, listOf(
                SiteResult("direct", "dns_failed", note = "not a host")))
        }
        // The state is read once, so the tunnel and direct decisions agree.
        val connected = _state.value is EngineState.Connected
        val results = buildList {
            if (connected) {
                // Probe the site through the active tunnel.
                runCatching { core.testSite(host) }.getOrNull()?.let { tunnelInet ->
                    val tiv = when {
                        // A status of 400 or more turns an "ok" probe into "http_error", and a
                        // missing status counts as 200. This line must come before the
                        // pass-through below, or "ok" would always be reported as is.
                        tunnelInet.result == "ok" && ((tunnelInet.httpStatus ?: 200) >= 400) -> "http_error"
                        tunnelInet.result in listOf("ok", "timeout", "dns_failed") -> tunnelInet.result
                        tunnelInet.result == "blocked" -> "reset"
                        else -> "refused"
                    }
                    add(SiteResult("tunnel", tiv,
                        httpStatus = tunnelInet.httpStatus, code = tunnelInet.ms?.toInt(),
                        note = tunnelInet.note))
                }
            }
            // The direct probe only makes sense when it does not go through the tunnel.
            if (!connected || coreNet.directBypassesTunnel) add(directSite(host))
        }
        return SiteTest(input, host, results)
    }

}
