package com.calvovex.client.core.engine

import com.calvovex.client.core.model.ServiceProfile
import com.calvovex.client.core.util.Texts
import com.calvovex.client.core.util.Time
import com.calvovex.client.engine.ConnectReport
import com.calvovex.client.engine.net.CoreNet
import com.calvovex.client.engine.net.NetRequest
import com.calvovex.client.engine.net.ProxyEndpoint
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.sep_dot
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

@OptIn(kotlinx.serialization.ExperimentalSerializationApi::class)
class LiveConnectionEngine(
    private val coreNet: CoreNet,
    // The address queried for the exit IP and place after a connect. Null → skipped.
    private val exitIpUrl: () -> String? = { null },
) : ConnectionEngine {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val _state = MutableStateFlow<EngineState>(EngineState.Idle)

    // With DROP_OLDEST, tryEmit never fails; beyond 64 buffered events the oldest are lost.
    private val _events = MutableSharedFlow<EngineEvent>(
        extraBufferCapacity = 64,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    @Volatile private var session: Session? = null

    /**
     * Looks up the exit IP and place in the background and fills them into the Connected state.
     * Failures are ignored. Skipped if the state is no longer Connected to the same target.
     */
    private fun lookupExit(target: ConnectTarget, proxy: ProxyEndpoint?) {
        val url = exitIpUrl.invoke() ?: return
        scope.launch {
            val res = try {
                // The proxy is passed only when coreNet.localProxy is set, otherwise the lookup
                // goes direct; the body is capped at 64 KiB.
                coreNet.fetch(NetRequest(url = url, timeoutMs = 8_000, proxy = if (coreNet.localProxy) proxy else null, maxBytes = 65_536))
            } catch (e: CancellationException) {
                // Rethrown so cancelling the scope is not swallowed by the catch-all below.
                throw e
            } catch (_: Exception) {
                return@launch
            }
            // Accepts either a bare object or one wrapped in "data"; unparseable or non-object
            // replies end the lookup.
            val data = (runCatching { Json.parseToJsonElement(res.text()) }.getOrNull() as? JsonObject)
                ?.let { it["data"] as? JsonObject ?: it }
                ?: return@launch
            fun s(k: String) = (data[k] as? JsonPrimitive)?.contentOrNull?.trim()?.takeIf { it.isNotEmpty() }
            val ip = s("ip")
            // Country "A" and city "B" join as "A", separator, "B"; equal values collapse to one;
            // neither present gives null.
            val place = listOf(s("country"), s("city")).filterNotNull().distinct().joinToString(Texts.getString(Res.string.sep_dot)).ifEmpty { null }
            // Only update the same live connection.
            val cur = _state.value
            if (cur !is EngineState.Connected || cur.target != target) return@launch
            // An exit IP already set is kept, while place is always replaced, even by null.
            _state.value = cur.copy(exitIp = cur.exitIp.ifBlank { ip ?: "" }, place = place)
        }
    }

    private suspend fun fail(
        target: ConnectTarget, steps: List<Step>, current: Int, cause: FailCause, code: String, net: NetSummary?,
        req: ConnectRequest, r: ConnectReport?, finalReport: ConnectReport?,
    ) {
        stopWatch(); stopTun()
        session = null
        // Node labels come from the profile's entries; without a profile, from the first resolved hop.
        val prof: ServiceProfile? = req.profile
        val reported = cause != FailCause.NoNetwork
        val netKind = net?.type ?: ""
        val isp = net?.isp
        val region = net?.region
        val nodeLabels: List<String> = prof?.entries
            ?.map { it.label }?.filter { it.isNotEmpty() }?.distinct()
            ?: req.resolved?.hops?.firstOrNull()?.let { listOf(if (it.serviceId != null) it.name else it.server) }
            ?: emptyList()
        val lineCount = prof?.transports?.size ?: 0
        // True when there is no report, or when its attempts include both a "tcp" and a "udp"
        // network; only one kind, or no attempts, gives false.
        val udp = r?.attempts?.let { it.any { a -> a.network == "tcp" } && it.any { a -> a.network == "udp" } } ?: true
        val mode = req.service?.summary?.status
        val info = FailInfo(
            cause, code, reported, netKind, isp, region, nodeLabels, lineCount, udp, mode,
        )
        _state.value = EngineState.Failed(target, steps.toList(), current, info, Time.nowMs())
        // Reports the final attempt record, if any.
        if (finalReport != null) {
            val fProfile = usedProfile(finalReport.configVersion, prof)
            val lines: Lines? = fProfile?.let { linesOf(it) }
            val hopList = req.resolved?.hops ?: emptyList()
            _events.tryEmit(
                EngineEvent.AttemptFinished(
                    finalReport.recordOf(target, lines, hopList)
                )
            )
        }
        // Sent after the attempt record, so listeners see AttemptFinished first.
        _events.tryEmit(EngineEvent.Failed(target, info))
    }

    private companion object {
        val ProfileJson = Json { ignoreUnknownKeys = true; explicitNulls = false; encodeDefaults = true }
    }
}
