package com.calvovex.client.core.engine

import com.calvovex.client.core.model.ServiceStatus
import com.calvovex.client.core.util.Time
import com.calvovex.client.engine.CheckOptions
import com.calvovex.client.engine.ConnectEngine
import com.calvovex.client.engine.CoreChecker
import com.calvovex.client.engine.HopResult
import com.calvovex.client.engine.HopsCheck
import com.calvovex.client.engine.ServiceCheck
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.roundToInt

class LiveConnectionEngine(
    private val probe: NetworkProbe,
    private val exitIpUrl: () -> String,
    private val core: ConnectEngine,
    private val checker: CoreChecker,
    private val rulesReady: Deferred<Boolean>,
    private val checkSlots: Semaphore,
    private val _events: MutableSharedFlow<EngineEvent>,
) : ConnectionEngine {

    // Line numbers of a profile's transports, looked up by transport id.
    private class Lines(private val byId: Map<String, Int>, val numbers: List<Int>) {
        val count: Int get() = numbers.size
        fun index(transportId: String): Int? = byId[transportId]
    }

    override fun check(request: CheckRequest): Flow<CheckProgress> = flow {
        // No progress is emitted until the rules are ready.
        rulesReady.await()
        val started = Time.nowMs()
        val profile = request.profile
        val svc = request.service
        val summary = svc?.summary
        val target = request.target
        var result = CheckResult(
            target = target,
            checkedAt = Time.nowIso(),
            seconds = 0,
            serviceStatus = summary?.status,
            remainBytes = summary?.let { s -> s.traffic.totalBytes?.minus(s.traffic.usedBytes) },
            connectionSwitchOn = svc?.connectionSwitchOn,
            updateNetIfUp = "",
            updateNetDetailIfUp = null,
            updateNetLocationIfUp = null,
        )

        emit(CheckProgress.Running(step = 0, fraction = 0.5f, patch = null))
        emit(CheckProgress.Running(step = 1, fraction = 0f, patch = result))

        // Local network summary; a failed probe leaves it null.
        val net = runCatching { probe.summary() }.getOrNull()
        result = result.copy(
            updateNetIfUp = net?.type ?: "",
            updateNetDetailIfUp = net?.isp,
            updateNetLocationIfUp = net?.region,
            gateSetIfUp = profile?.entries?.sumOf { it.ipv4.size } ?: 0,
            gateIpv6SetIfUp = profile?.entries?.sumOf { it.ipv6.size } ?: 0,
            ipv6AffectIfUp = net?.ipv6Ok ?: false,
        )
        emit(CheckProgress.Running(step = 2, fraction = 0f, patch = result))
        val cp = profile?.toCore()
        // A profile that cannot be turned into a core config is handled like no profile at all.
        if (profile == null || cp == null) {
            // No profile: check the resolved hops through the running core.
            val hops = request.resolved?.hops ?: emptyList()
            if (hops.isNotEmpty()) {
                // A failed check becomes a placeholder with "check failed", but cancellation is
                // rethrown so the flow still stops. The semaphore caps how many checks run at
                // once.
                val hc = checkSlots.withPermit {
                    runCatching {
                        checker.checkHops(hops.map(::specOf),
                            options = CheckOptions(exitIpUrl = exitIpUrl()), core = running())
                    }.getOrElse { if (it is CancellationException) throw it; null }
                } ?: HopsCheck(hops.mapIndexed { i, h -> HopResult(i, h.name, false, null) },
                    null, null, null, null, "check failed")
                val prev = longArrayOf(0)
                // Each hop's speed is its latency minus the last non-null latency seen before it,
                // starting from 0. For latencies 40, 70 and 95 ms the rows get 40, 30 and 25. A
                // hop with null latency gets null and does not move the baseline.
                val hopRows = hc.hops.mapIndexed { i, h ->
                    val hh = hops.getOrNull(i)
                    // Latency added by this hop over the previous one.
                    val d = h.latencyMs?.let { it - prev[0].also { _ -> prev[0] = it } }
                    HopCheck(
                        index = i + 1, transportLabel = hh?.name ?: h.name,
                        transportType = hh?.protocol.orEmpty(), usable = h.ok,
                        speedMs = d?.toInt(),
                        udp = if (i == hc.hops.lastIndex) hc.udpOk else null,
                        note = h.error)
                }
                // hops.last() cannot throw here because this branch runs only for a non-empty
                // list. The speed score is kept only when the final hop succeeded.
                result = result.copy(
                    exitIpIfUp = hc.exitIp, expectedExitIpIfUp = hops.last().expectedExitIp,
                    speedScoreIfUp = hc.hops.lastOrNull()?.takeIf { it.ok }?.latencyMs?.toInt(),
                    downloadMbpsIfUp = hc.downloadMbps?.roundToInt(),
                    hopChecksIfUp = hopRows,
                    upstreamErrorIfUp = hc.error == "连着的时候测不了，先断开再测",
                )
                emit(CheckProgress.Running(step = 3, fraction = 0.6f, patch = result))
            }
        } else {
            val lines = linesOf(profile)
            val first = profile.entries.firstOrNull()
            result = result.copy(
                socksNameIfUp = first?.host,
                tlsSetIfUp = lines.count,
                tlsLabelsIfUp = lines.numbers,
            )
            // Only an active service is probed; otherwise step 3 carries just the profile fields.
            if (summary?.status != ServiceStatus.Active) {
                emit(CheckProgress.Running(step = 3, fraction = 0f, patch = result))
            } else {
                val sc = checkSlots.withPermit {
                    runCatching {
                        checker.checkService(cp, netContext(net),
                            CheckOptions(speedUrl = cp.checks.speedUrl?.takeIf { it.isNotBlank() }), running())
                    }.getOrElse { if (it is CancellationException) throw it; null }
                } ?: ServiceCheck(cp.serviceId, cp.configVersion, emptyList(), emptyList(),
                    null, null, null, null, null, null, null, "check failed")

                // One row per IP, with the attempts made on that address.
                val byAddress = sc.combos.groupBy { it.first.address }
                val ips = (profile.entries.flatMap { it.ipv4 } + byAddress.keys)
                    .distinct().filter { it in byAddress.keys || ':' !in it }
                val best = sc.best
                result = result.copy(
                    results = ips.map { ip ->
                        val combos = byAddress[ip].orEmpty()
                        EntryRow(
                            ip = ip,
                            tlsOkMask = lines.numbers.map { n ->
                                val hits = combos.filter { lines.index(it.first.transportId) == n }
                                // Null means no attempt used this line on this IP; true means at
                                // least one such attempt succeeded.
                                if (hits.isEmpty()) null else hits.any { it.second.ok }
                            },
                            speedMs = combos.filter { it.second.ok }.mapNotNull { it.second.ms }.minOrNull()?.toInt(),
                            bestNo = best?.takeIf { it.address == ip }?.let { lines.index(it.transportId) },
                        )
                    })
                // Handshake time of the winning combo, in seconds.
                val bestAttempt = sc.combos.find { it.first === best }?.second
                // The timings come from the attempt holding the same combo object as best, matched
                // by reference. For TLS 120 ms, no UDP and auth 380 ms this gives 0.5 s. A total
                // of zero gives null.
                result = result.copy(
                    bestLineIfUp = best?.let { lines.index(it.transportId) },
                    attemptSecondsIfUp = bestAttempt?.timings?.let { t ->
                        (listOf(t.tlsHandshakeMs, t.udpHandshakeMs, t.authMs).filterNotNull().sum() / 1000.0).takeIf { it > 0 }
                    },
                    exitIpIfUp = sc.exitIp,
                    expectedExitIpIfUp = profile.expectedExitIp.ifBlank { null },
                    speedScoreIfUp = sc.latencyMs?.toInt(),
                    downloadMbpsIfUp = sc.downloadMbps?.roundToInt(),
                )
                // Exact match on the checker's error text for a check refused while connected.
                val busy = sc.error == "连着的时候测不了，先断开再测"
                if (busy) result = result.copy(upstreamErrorIfUp = true)
                emit(CheckProgress.Running(step = 3, fraction = 0.6f, patch = result))
                // Record the attempt unless the check could not run while connected.
                if (!busy) {
                    // tryEmit never suspends, so the event is dropped when the shared flow has no
                    // buffer room.
                    _events.tryEmit(EngineEvent.AttemptFinished(checkRecord(
                        request.target, profile, lines,
                        sc.combos.map { it.second }, best != null,
                        sc.exitIp, started)))
                }
            }
        }
        // Whole seconds, rounded down, never below 1: 2.9 s gives 2 and 400 ms gives 1.
        val secs = (((Time.nowMs() - started) / 1000).toInt()).coerceAtLeast(1)
        emit(CheckProgress.Done(result.copy(seconds = secs, checkedAt = Time.nowIso())))
    }

}
