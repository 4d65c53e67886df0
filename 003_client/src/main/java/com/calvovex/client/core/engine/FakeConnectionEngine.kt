/*
 * Simulates a connection engine: it walks timed, scripted connect attempts for service targets and
 * for resolved hop chains, and answers check, latency, UDP and site probes. Each outcome is chosen
 * by the current `scenario()` value and by deterministic hashes of server names. Results go out
 * through three streams: `state` (Idle, Connecting, Connected or Failed), `stats` (per-second
 * traffic while connected) and `events`. Each connect attempt also feeds a `Recorder`, which emits
 * one `AttemptFinished` record. Connect work runs in `job` and traffic ticks in `statsJob`, and
 * both are launched on the injected scope. Profile updates arriving later are cached in
 * `latestProfiles` and can trigger a simulated reconnect.
 */
package com.calvovex.client.core.engine

import com.calvovex.client.core.api.contract.AppliedVia
import com.calvovex.client.core.demo.DemoConnect
import com.calvovex.client.core.demo.DemoRemoteChange
import com.calvovex.client.core.demo.DemoScenario
import com.calvovex.client.core.model.ProductType
import com.calvovex.client.core.model.ServiceDetail
import com.calvovex.client.core.model.ServiceProfile
import com.calvovex.client.core.model.ServiceStatus
import com.calvovex.client.core.model.isDomain
import com.calvovex.client.core.model.outboundPort
import com.calvovex.client.core.model.outboundType
import com.calvovex.client.core.model.protocolLabel
import com.calvovex.client.core.model.transportNetwork
import com.calvovex.client.core.util.Time
import com.calvovex.client.core.util.currentTimeMillis
import com.calvovex.client.diagnostics.model.SiteResult
import com.calvovex.client.diagnostics.model.SiteTest
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flow

/**
 * 由 [DemoScenario] 驱动演示行为的假引擎,与真引擎实现同一 [ConnectionEngine] 接口。
 */
public class FakeConnectionEngine(
    private val scope: CoroutineScope,
    private val scenario: () -> DemoScenario,
    private val probe: NetworkProbe = FakeNetworkProbe,
    private val now: () -> Long = { currentTimeMillis() },
    // 时长缩放:>1 放慢;消息文案不变,只拉长节奏。
    private val pace: Double = 1.0,
) : ConnectionEngine {

    // Every scripted wait goes through here so `pace` stretches it, e.g. pace 1.5 turns 650 ms
    // into 975 ms. The one-second tick in `startStats` calls `delay` directly and is not scaled.
    private suspend fun pause(ms: Long) = delay((ms * pace).toLong())

    // Written only from this class. Observers see the latest value only, so a quick
    // Connecting→Failed sequence may skip intermediate states.
    private val _state = MutableStateFlow<EngineState>(EngineState.Idle)
    override val state: StateFlow<EngineState> = _state.asStateFlow()

    // Null whenever no traffic loop is running, because `stopStats` resets it.
    private val _stats = MutableStateFlow<TrafficStats?>(null)
    override val stats: StateFlow<TrafficStats?> = _stats.asStateFlow()

    // `tryEmit` never suspends. If no one is subscribed, the event is simply dropped. The 32 extra
    // slots let a burst of events wait for slow subscribers.
    private val _events = MutableSharedFlow<EngineEvent>(extraBufferCapacity = 32)
    override val events: SharedFlow<EngineEvent> = _events.asSharedFlow()

    // `connectService` passes the entry host, expected exit and all entry IPs to `allow` before it
    // writes log lines that mention them.
    private val log = MemoryCoreLog(now = now)
    override val coreLog: CoreLog = log

    // 诊断覆盖:按 server 指定时延,null 表示不可达。
    val latencyOverrides = mutableMapOf<String, Int?>()

    // `job` holds the current connect coroutine. `connect`, `cancel` and `disconnect` each cancel
    // it first, so at most one scripted attempt is in flight. Coroutines launched by
    // `applyProfile`, `applyPendingUpdate` and `setRouting` are not tracked here; they re-read
    // `_state` instead.
    private var job: Job? = null
    private var statsJob: Job? = null

    // 按 serviceId 记最新收到的档案。
    private val latestProfiles = mutableMapOf<String, ServiceProfile>()
    // The fixed seed makes a fresh instance produce the same sequence of traffic jitter and probe
    // delays on every run. The generator is shared by the stats loop and by all the measure/test
    // methods.
    private val rnd = Random(42816)

    // The state is not reset to Idle here. The old value stays until the launched coroutine writes
    // its first Connecting or Failed state. `Disconnected("switched")` is emitted only when
    // leaving a Connected state, not when interrupting a Connecting one.
    override fun connect(request: ConnectRequest) {
        job?.cancel()
        val prev = _state.value
        if (prev is EngineState.Connected) {
            _events.tryEmit(EngineEvent.Disconnected(prev.target, "switched"))
        }
        // Clearing stats before launching keeps the previous connection's traffic from showing
        // during the new attempt.
        stopStats() // 切目标先掐旧连接的表
        job = scope.launch {
            // Service targets use profile transports and entries. Every other target is driven by
            // `request.resolved` hops.
            when (request.target) {
                is ConnectTarget.Service -> connectService(request.target, request)
                else -> connectResolved(request)
            }
        }
    }

    // Always ends in Idle, even when already Idle. `Disconnected("user")` is emitted only if the
    // engine was Connected.
    override fun cancel() {
        job?.cancel()
        stopStats()
        val prev = _state.value
        if (prev is EngineState.Connected) _events.tryEmit(EngineEvent.Disconnected(prev.target, "user"))
        _state.value = EngineState.Idle
    }

    // Same effect as `cancel`, except the state write and event are skipped when already Idle.
    override fun disconnect() {
        job?.cancel()
        stopStats()
        val prev = _state.value
        if (prev !is EngineState.Idle) {
            _state.value = EngineState.Idle
            if (prev is EngineState.Connected) _events.tryEmit(EngineEvent.Disconnected(prev.target, "user"))
        }
    }

    // —— 服务档案的 transports → 线路 ——
    private fun linesOf(p: ServiceProfile): List<Line> = p.transports.map {
        // `index` is the transport's own index from the profile, not its list position. Later code
        // reports `used.index` and matches probes by it.
        Line(it.index, outboundType(it.outbound), protocolLabel(it.outbound), outboundPort(it.outbound), transportNetwork(it.outbound))
    }

    // 一次服务连接尝试:检查状态 → 挑入口 → 握手 → 校验出口。
    private suspend fun connectService(target: ConnectTarget.Service, req: ConnectRequest) {
        // Prefers the cached profile only if it is at least as new as the request's; a missing
        // request profile counts as version 0. For example, cached v5 with request v4 gives v5;
        // cached v3 with request v4 gives the request's v4.
        val profile = (latestProfiles[target.serviceId]?.takeIf { it.version >= (req.profile?.version ?: 0) })
            ?: req.profile
        val detail = req.service
        // The recorder stamps its start time on construction, so the whole attempt duration
        // includes the first 650 ms pause.
        val rec = Recorder(target, profile?.version, profile?.expectedExitIp, triggerOf(req.why))

        // 没档案 → 拿不到 transports,无从下手
        if (profile == null || detail == null) {
            // Fails before any step runs, so the state shows a single failed ServiceStatus step
            // and FailInfo falls back to default network fields.
            rec.step(StepKind.ServiceStatus, StepStatus.Fail, "NM-2001")
            failNow(target, listOf(Step(StepKind.ServiceStatus, StepStatus.Fail)), 0, FailCause.ServicePaused, rec = rec)
            return
        }

        val isTunnel = detail.summary.type == ProductType.Tunnel
        val lines = linesOf(profile)
        val tCount = lines.size
        // Uses the first entry's host if present, otherwise the public link host. That host stands
        // in as the only address when no entry has IPv4, so `ips` is never empty.
        val host = profile.entries.firstOrNull()?.host ?: detail.publicLink.host
        val ips = profile.entries.flatMap { it.ipv4 }.ifEmpty { listOf(host) }
        log.allow(listOf(host, profile.expectedExitIp) + ips + profile.entries.flatMap { it.ipv6 })

        // Indices 0–3 of this list match the four phases below. Each phase replaces its Step via
        // `copy` and calls `rec.begin()` so recorded durations are per phase.
        val steps = mutableListOf(
            Step(StepKind.ServiceStatus),
            Step(StepKind.PickEntry, transportCount = tCount),
            Step(StepKind.Handshake, transportCount = tCount),
            Step(StepKind.VerifyExit, expectedExit = profile.expectedExitIp),
        )

        // 1 检查本机网络与服务状态
        rec.begin(); steps[0] = steps[0].copy(status = StepStatus.Run)
        showConnecting(target, steps, 0)
        pause(650)
        val net = probe.summary()
        // A null summary (unknown network) is treated as online; only an explicit `online ==
        // false` fails. Phase "resolve" is recorded for this failure.
        if (net?.online == false) {
            steps[0] = steps[0].copy(status = StepStatus.Fail, failCause = FailCause.NoNetwork)
            rec.step(StepKind.ServiceStatus, StepStatus.Fail, "NM-2003", "本机没网")
            failNow(target, steps, 0, FailCause.NoNetwork, entryLabels(profile, detail, ips), tCount, detail.summary.status, rec, net, "resolve")
            return
        }
        val s = detail.summary
        // Branch order decides the cause. Expired is checked first. Paused is split by reason. Any
        // other non-Active status counts as ServicePaused. Only an Active service reaches the
        // switch check. For example, Paused with reason "connection_off" and Active with the
        // switch off both yield SwitchOff.
        val gate = when {
            s.status == ServiceStatus.Expired -> FailCause.ServiceExpired
            s.status == ServiceStatus.Paused && s.pause?.reason == "traffic_exhausted" -> FailCause.TrafficExhausted
            s.status == ServiceStatus.Paused && s.pause?.reason == "connection_off" -> FailCause.SwitchOff
            s.status == ServiceStatus.Paused -> FailCause.ServicePaused
            s.status != ServiceStatus.Active -> FailCause.ServicePaused
            !detail.connectionSwitchOn -> FailCause.SwitchOff
            else -> null
        }
        if (gate != null) {
            steps[0] = steps[0].copy(status = StepStatus.Fail, failCause = gate)
            // The note reads like "paused · traffic_exhausted", or just the lowercase status name
            // when there is no pause reason.
            rec.step(StepKind.ServiceStatus, StepStatus.Fail, "NM-2001", s.status.name.lowercase() + (s.pause?.reason?.let { " · $it" } ?: ""))
            failNow(target, steps, 0, gate, entryLabels(profile, detail, ips), tCount, s.status, rec, net)
            return
        }
        steps[0] = steps[0].copy(status = StepStatus.Done)
        rec.step(StepKind.ServiceStatus, StepStatus.Done)

        // 2 挑选入口 IP
        rec.begin(); steps[1] = steps[1].copy(status = StepStatus.Run, entriesTested = ips.size)
        showConnecting(target, steps, 1)
        pause(900)
        // The scenario is re-read after the pause, so a scenario change made during phase 1
        // affects this attempt.
        val sc = scenario()
        val first = lines.first()
        // Probes on the first line are labelled by its network: UDP lines record a udp_handshake
        // phase, all others tcp_connect.
        val firstPhase = if (first.network == "udp") "udp_handshake" else "tcp_connect"
        // Every entry × line pair gets a timeout probe and a warning, e.g. 2 IPs × 3 lines gives 6
        // probes and "all 6 … combinations timed out". The failure is reported with the first
        // line's phase and dial text.
        if (sc.connect == DemoConnect.AllBlocked) {
            for (ip in ips) for (l in lines) {
                val ph = if (l.network == "udp") "udp_handshake" else "tcp_connect"
                rec.probes += Probe(ip, l.port, l.index, l.label, l.network, ph, "timeout", 3000, "NM-2101", "dial ${l.network} $ip:${l.port}: i/o timeout")
                log.warn("outbound/${l.type}[线路${l.index}]", "dial ${l.network} $ip:${l.port}: i/o timeout")
            }
            log.error("connect", "all ${ips.size * lines.size} entry × transport combinations timed out")
            steps[1] = steps[1].copy(status = StepStatus.Fail, entriesTested = ips.size, failCause = FailCause.Blocked)
            rec.step(StepKind.PickEntry, StepStatus.Fail, "NM-2101", "${ips.size} 个入口 × $tCount 条线路都超时")
            failNow(target, steps, 1, FailCause.Blocked, entryLabels(profile, detail, ips), tCount, s.status, rec, net, firstPhase, "dial ${first.network} ${ips.first()}:${first.port}: i/o timeout")
            return
        }
        // 每个入口用首条线路探测的时延;null 表示超时
        val fallback = isTunnel && tCount > 1 && sc.connect == DemoConnect.Fallback
        // Non-tunnel entries all get 142 ms. Tunnel entries cycle 46, 58, 52, 61 by index, so
        // three IPs give 46, 58, 52. Under fallback, index 1 becomes null (timed out).
        val entryLat: List<Int?> = ips.mapIndexed { i, _ ->
            when {
                !isTunnel -> 142
                fallback && i == 1 -> null
                else -> listOf(46, 58, 52, 61)[i % 4]
            }
        }
        // Only the first line is probed per entry. Unreachable entries get a 3000 ms timeout probe
        // and a warning.
        ips.forEachIndexed { i, ip ->
            val ms = entryLat[i]
            rec.probes += Probe(ip, first.port, first.index, first.label, first.network, firstPhase, if (ms != null) "ok" else "timeout", (ms ?: 3000).toLong(), if (ms == null) "NM-2101" else null, if (ms == null) "dial ${first.network} $ip:${first.port}: i/o timeout" else null)
            if (ms == null) log.warn("outbound/${first.type}[线路${first.index}]", "dial ${first.network} $ip:${first.port}: i/o timeout")
        }
        // 选时延最低的可达入口
        val chosenIndex = entryLat.withIndex().filter { it.value != null }.minByOrNull { it.value!! }!!.index
        val chosen = ips[chosenIndex]
        val entryLatency = entryLat[chosenIndex]!!
        steps[1] = steps[1].copy(status = StepStatus.Done, entryChosen = entryLabel(profile, detail, chosen), latencyMs = entryLatency)
        rec.step(StepKind.PickEntry, StepStatus.Done, note = "${entryLabel(profile, detail, chosen)} · $entryLatency ms")

        // 3 握手:Fallback 场景下首条线路握手超时,换第二条
        rec.begin(); steps[2] = steps[2].copy(status = StepStatus.Run, transportTrying = 1)
        showConnecting(target, steps, 2)

        val used: Line
        if (!fallback) {
            pause(800)
            used = lines[0]
        } else { // 主线路握手失败 → 换下一条线路
            pause(700)
            val l1 = lines[0]
            rec.probes += Probe(chosen, l1.port, l1.index, l1.label, l1.network, "handshake", "timeout", 3000, "NM-2202", "reality handshake: context deadline exceeded")
            log.error("outbound/${l1.type}[线路${l1.index}]", "$chosen:${l1.port}: reality handshake: context deadline exceeded")
            log.warn("dns", "exchange video.example.com: context deadline exceeded")
            rec.retries = 1
            steps[2] = steps[2].copy(transportFailed = 1, transportTrying = 2)
            showConnecting(target, steps, 2)
            _events.tryEmit(EngineEvent.TransportFallback(1, 2))
            pause(1100)
            used = lines[1]
        }
        // The in-use probe reports 210 ms on UDP lines and 186 ms otherwise, regardless of the
        // entry latency measured earlier.
        val inUse = Probe(chosen, used.port, used.index, used.label, used.network, "first_byte", "ok", if (used.network == "udp") 210 else 186)
        rec.probes += inUse
        steps[2] = steps[2].copy(status = StepStatus.Done, transportTrying = used.index)
        rec.step(StepKind.Handshake, StepStatus.Done, note = "线路 ${used.index} · ${used.label}")

        // 4 端到端出口校验
        rec.begin(); steps[3] = steps[3].copy(status = StepStatus.Run)
        // Exit verification always succeeds and reports the profile's expected exit as the actual
        // one.
        showConnecting(target, steps, 3)
        pause(600)
        steps[3] = steps[3].copy(status = StepStatus.Done)
        rec.step(StepKind.VerifyExit, StepStatus.Done, note = profile.expectedExitIp)

        // The latency shown is fixed at 168 (tunnel) or 142 ms, not the entry latency picked
        // above. `transport` and `protocol` are mutually exclusive: exactly one is non-null.
        _state.value = EngineState.Connected(
            target = target,
            since = now(),
            // 多条线路时显示线路序号,只有一条时显示协议标签
            entry = entryLabel(profile, detail, chosen),
            transport = if (tCount > 1) used.index else null,
            protocol = if (tCount > 1) null else used.label,
            exitIp = profile.expectedExitIp,
            exitVerified = true,
            profileVersion = profile.version,
            routing = req.routing,
            latencyMs = if (isTunnel) 168 else 142,
        )
        // The recorder is closed before stats start. The stats loop jitters around the same
        // latency the Connected state shows.
        rec.finish(true, inUse = inUse, actualExit = profile.expectedExitIp)
        startStats(if (isTunnel) 168 else 142)
    }

    // Shared terminal path for every failure: stop stats, publish Failed, close the recorder, then
    // emit `EngineEvent.Failed`. `steps.toList()` snapshots the list so the caller's later edits
    // cannot change the published state.
    private fun failNow(
        target: ConnectTarget, steps: List<Step>, index: Int, cause: FailCause,
        entries: List<String> = emptyList(), transports: Int = 0, status: ServiceStatus? = null,
        rec: Recorder? = null, net: NetSummary? = null, phase: String? = null, text: String? = null,
    ) {
        stopStats()
        val code = codeFor(cause)
        // The third FailInfo argument is false only for NoNetwork. Network type defaults to
        // "Wi-Fi" when no probe summary was taken.
        val info = FailInfo(cause, code, cause != FailCause.NoNetwork, net?.type ?: "Wi-Fi", net?.isp, net?.region, entries, transports, true, status)
        _state.value = EngineState.Failed(target, steps.toList(), index, info, at = now())
        // `getOrNull` tolerates an index beyond the list, which then records no failed step kind.
        rec?.finish(false, steps.getOrNull(index)?.kind, phase, info.code, text)
        _events.tryEmit(EngineEvent.Failed(target, info))
    }

    // An exhaustive `when`, so adding a FailCause requires a branch here. The four service-state
    // causes share one code, as do Blocked and NodeUnreachable.
    private fun codeFor(c: FailCause) = when (c) {
        FailCause.NoNetwork -> "NM-2003"
        FailCause.ServicePaused, FailCause.ServiceExpired, FailCause.SwitchOff, FailCause.TrafficExhausted -> "NM-2001"
        FailCause.Blocked, FailCause.NodeUnreachable -> "NM-2101"
        FailCause.Handshake -> "NM-2202"
        FailCause.ExitMismatch -> "NM-2301"
        FailCause.CoreFailed -> "NM-2402"
    }

    // Walks `resolved.hops` in order, one Hop step each plus a final ExitLookup step. The first
    // hop that cannot be reached ends the attempt.
    private suspend fun connectResolved(req: ConnectRequest) {
        val r = req.resolved
        val target = req.target
        val rec = Recorder(target, null, null, triggerOf(req.why))
        // Fails before the network probe runs, so FailInfo uses the default network fields and
        // `hopIndex` 1.
        if (r == null || r.hops.isEmpty()) {
            failNow(target, listOf(Step(StepKind.Hop, StepStatus.Fail, hopIndex = 1)), 0, FailCause.NodeUnreachable, rec = rec)
            return
        }
        val net = probe.summary()
        val steps = r.hops.mapIndexed { i, h ->
            Step(StepKind.Hop, hopIndex = i + 1, hopName = h.name, hopProtocol = h.protocol)
        }.toMutableList()
        steps.add(Step(StepKind.ExitLookup))
        // 每跳时延:首跳为实测,后续为该跳的额外时延
        val lat = mutableListOf<Int>()
        // Both the scenario and the overrides are read per hop, so changes between hops take
        // effect on the next one.
        r.hops.forEachIndexed { i, h ->
            rec.begin(); steps[i] = steps[i].copy(status = StepStatus.Run)
            _state.value = EngineState.Connecting(target, steps.toList(), i)
            pause(650)
            val ms = fakeLatency(h)
            // AllBlocked fails only the first hop. Later hops fail only when `fakeLatency` returns
            // null.
            if (ms == null || (scenario().connect == DemoConnect.AllBlocked && i == 0)) {
                steps[i] = steps[i].copy(status = StepStatus.Fail, failCause = FailCause.NodeUnreachable)
                rec.step(StepKind.Hop, StepStatus.Fail, "NM-2101")
                failNow(target, steps, i, FailCause.NodeUnreachable, rec = rec, net = net, phase = "tcp_connect"); return
            }
            // The first hop keeps its probed latency, but later hops add `hopExtra` rather than
            // their own probed value. For example, a first hop at 80 ms plus a plain second hop
            // with hash 300 gives 80 + (40 + 300 % 160) = 80 + 180.
            lat += if (i == 0) ms else hopExtra(h)
            steps[i] = steps[i].copy(status = StepStatus.Done, latencyMs = lat.last())
            rec.step(StepKind.Hop, StepStatus.Done)
        }
        rec.begin(); steps[steps.lastIndex] = steps[steps.lastIndex].copy(status = StepStatus.Run)
        _state.value = EngineState.Connecting(target, steps.toList(), steps.lastIndex)
        pause(550)
        steps[steps.lastIndex] = steps[steps.lastIndex].copy(status = StepStatus.Done)
        rec.step(StepKind.ExitLookup, StepStatus.Done)
        val exitHop = r.hops.last()
        // Without an expected exit, the IP is derived from the exit hop's server hash, so the same
        // server always shows the same exit.
        val exitIp = exitHop.expectedExitIp ?: fakeExitIp(exitHop)
        val startMs = now()
        // The entry shows the hop name for service hops and the server otherwise. The exit is
        // marked verified only for service exits, and only non-service exits get a guessed
        // location. Per-hop latencies are listed only for chains longer than one hop.
        _state.value = EngineState.Connected(target, startMs, r.hops.first().let { if (it.serviceId != null) it.name else it.server }, protocol = r.hops.first().protocol, exitIp = exitIp, exitVerified = exitHop.serviceId != null, exitLocation = if (exitHop.serviceId != null) null else guessLocation(exitHop), latencyMs = lat.sum(), hopLatencies = if (r.hops.size > 1) lat.toList() else emptyList(), routing = req.routing)
        rec.finish(true, actualExit = exitIp)
        startStats(lat.sum())
    }

    // `String.hashCode` is fixed for a given string, so every hash-derived latency, exit and
    // download figure repeats across runs.
    private fun hash(s: String) = kotlin.math.abs(s.hashCode())
    // Precedence: overrides first, then service hops (142 ms, or null under AllBlocked), then the
    // server+port hash. About one hash in 13 is unreachable; otherwise the latency is 30–259 ms.
    // For example, hash 100 gives 100 % 13 = 9, which is reachable, and 30 + 100 % 230 = 130 ms.
    private fun fakeLatency(h: Hop): Int? {
        // `in` tests the key, so an override mapped to null forces "unreachable" instead of
        // falling through to the hash.
        if (h.server in latencyOverrides) return latencyOverrides[h.server]
        if (h.serviceId != null) return if (scenario().connect == DemoConnect.AllBlocked) null else 142
        val x = hash(h.server + h.port); if (x % 13 == 0) return null; return 30 + x % 230
    }
    // Added per extra hop: a flat 142 ms for service hops, otherwise 40–199 ms from the server
    // hash.
    private fun hopExtra(h: Hop) = if (h.serviceId != null) 142 else 40 + hash(h.server) % 160
    // The last octet ranges over 20–219.
    private fun fakeExitIp(h: Hop) = "203.0.113.${20 + hash(h.server) % 200}"
    // Matches substrings of the lowercased name plus server, and the first branch that matches
    // wins. Anything unmatched gets the last label.
    private fun guessLocation(h: Hop): String {
        val s = (h.name + " " + h.server).lowercase()
        return when {
            s.contains("东京") || s.contains("jp") || s.contains("日本") -> "日本 · 东京"
            s.contains("香港") || s.contains("hk") -> "中国香港"
            s.contains("新加坡") || s.contains("sg") -> "新加坡"
            s.contains("首尔") || s.contains("kr") -> "韩国 · 首尔"
            s.contains("台湾") || s.contains("tw") -> "中国台湾"
            s.contains("洛杉矶") || s.contains("la") -> "美国 · 洛杉矶"
            else -> "美国"
        }
    }

    // —— 连上后才开始统计流量,每秒更新 ——
    private fun startStats(baseLatency: Int) {
        // Stopping first guarantees a single loop feeds `_stats`.
        stopStats()
        statsJob = scope.launch {
            // Rates start at these values and random-walk each tick. Download is clamped to 700
            // 000–6 400 000 and upload to 30 000–230 000. Each tick adds the current rate to the
            // totals, matching one second of traffic.
            var down = 3_200_000L; var up = 86_000L
            var downTotal = 0L; var upTotal = 0L
            while (isActive) {
                down = (down + rnd.nextLong(-500_000, 520_000)).coerceIn(700_000, 6_400_000)
                up = (up + rnd.nextLong(-18_000, 19_000)).coerceIn(30_000, 230_000)
                downTotal += down; upTotal += up
                _stats.value = TrafficStats(
                    downBps = down, upBps = up,
                    sessionBytes = downTotal + upTotal,
                    latencyMs = baseLatency + rnd.nextInt(-4, 6),
                    downBytes = downTotal, upBytes = upTotal,
                )
                delay(1_000)
            }
        }
    }
    // Publishing null tells observers there is no live connection to measure.
    private fun stopStats() { statsJob?.cancel(); statsJob = null; _stats.value = null }

    // —— 档案热更新:只收比已有版本更新的档案 ——
    override fun applyProfile(profile: ServiceProfile) {
        val prev = latestProfiles[profile.serviceId]
        if (prev != null && prev.version >= profile.version) return // 合并留旧
        latestProfiles[profile.serviceId] = profile
        val st = _state.value
        if (st !is EngineState.Connected || st.target != ConnectTarget.Service(profile.serviceId)) return
        // A Connected state without a profile version counts as version 0, so any cached profile
        // newer than 0 triggers an update.
        if ((st.profileVersion ?: 0) >= profile.version) return
        val change = profile.lastChange ?: ""
        // NeedsTap only records a PendingUpdate and clears any visible notice. The reconnect waits
        // for `applyPendingUpdate`.
        if (scenario().remoteChange == DemoRemoteChange.NeedsTap) {
            // 省电:推迟重连,挂起待用户点按应用
            _state.value = st.copy(update = null, pending = PendingUpdate(change, profile.updatedAt, profile.oldValidUntil, PendingReason.PowerSaving))
            log.warn("profile", "new config v${profile.version} received, reconnect deferred (power saving)")
            _events.tryEmit(EngineEvent.ProfileUpdatePending(profile.version, change))
        } else {
            // 自动重连后给出更新提示
            scope.launch {
                pause(1_400)
                val cur = (_state.value as? EngineState.Connected)
                    ?.takeIf { it.target == ConnectTarget.Service(profile.serviceId) } ?: return@launch
                _state.value = cur.copy(
                    profileVersion = profile.version,
                    update = UpdateNotice(change, profile.updatedAt, 1_400),
                )
                _events.tryEmit(EngineEvent.Reconnected(cur.target, "profile_update"))
                _events.tryEmit(EngineEvent.ProfileApplied(profile.version, AppliedVia.AutoReconnect, change, 1_400))
            }
        }
    }

    // Requires a Connected state with a pending update. Marking it `applying` first makes repeated
    // taps return early until this reconnect finishes.
    override fun applyPendingUpdate() {
        val st = _state.value as? EngineState.Connected ?: return
        val pend = st.pending ?: return
        if (pend.applying) return
        _state.value = st.copy(pending = pend.copy(applying = true))
        scope.launch {
            pause(1_800) // 断连后重连
            val cur = _state.value as? EngineState.Connected ?: return@launch
            // 版本号取最新收到的档案,没有则保持当前
            val v = (cur.target as? ConnectTarget.Service)?.let { latestProfiles[it.serviceId]?.version }
                ?: cur.profileVersion
            _state.value = cur.copy(
                profileVersion = v,
                update = UpdateNotice(pend.change, pend.changedAt, 1_800, true),
            )
            _events.tryEmit(EngineEvent.Reconnected(cur.target, "profile_update"))
            _events.tryEmit(EngineEvent.ProfileApplied(v ?: 0, AppliedVia.UserTap, pend.change, 1_800))
        }
    }

    // Only clears the notice; the connection and `pending` are untouched.
    override fun dismissUpdateNotice() {
        val st = _state.value as? EngineState.Connected ?: return
        _state.value = st.copy(update = null)
    }

    // A no-op when not connected or when the mode is unchanged. After the pause, the mode is
    // applied to whatever Connected state exists then, without rechecking the target.
    override fun setRouting(mode: RoutingMode) {
        val st = _state.value as? EngineState.Connected ?: return
        if (st.routing == mode) return
        scope.launch {
            pause(900)
            val cur = _state.value as? EngineState.Connected ?: return@launch
            _state.value = cur.copy(routing = mode)
            // 切换分流按一次重连上报
            _events.tryEmit(EngineEvent.Reconnected(cur.target, "routing_change"))
        }
    }

    // A cold flow, so each collection reruns the whole check. The full result (`draft`) is
    // computed up front, repeated in every Running update, and finished with real timing in Done.
    override fun check(request: CheckRequest): Flow<CheckProgress> = flow {
        val started = now()
        val sc = scenario()
        val allBlocked = sc.connect == DemoConnect.AllBlocked
        val fallback = sc.connect == DemoConnect.Fallback
        val net = probe.summary()
        val p = request.profile
        val d = request.service
        val draft: CheckResult = if (p != null && d != null) {
            val isTunnel = d.summary.type == ProductType.Tunnel
            // Any non-Active status empties the matrix and makes the result unusable. The
            // connection switch is reported but does not gate here.
            val gated = d.summary.status != ServiceStatus.Active
            // 探测矩阵:每个 ipv4 入口一行,每条线路一列;ipv6 只计数,不进矩阵。
            val ips = p.entries.flatMap { it.ipv4 }
            val v6 = p.entries.flatMap { it.ipv6 }
            val tCount = p.transports.size
            val nums = p.transports.map { it.index }
            val matrix: List<EntryRow> = if (gated) emptyList() else ips.mapIndexed { i, ip ->
                when {
                    allBlocked -> EntryRow(ip, List(tCount) { false }, null)
                    // Under fallback, entry #2 fails on every line. The other rows fail only
                    // column 0; row 0 shows 46 ms and marks the second line in use, other rows
                    // show 52 ms.
                    isTunnel && fallback && i == 1 -> EntryRow(ip, List(tCount) { false }, null) // 入口 #2 整行不通
                    isTunnel && fallback -> EntryRow(ip, List(tCount) { it != 0 }, if (i == 0) 46 else 52, if (i == 0) nums.getOrNull(1) else null)
                    else -> EntryRow(ip, List(tCount) { true }, if (isTunnel) listOf(46, 58, 52, 61)[i % 4] else 142, if (i == 0) nums.firstOrNull() else null)
                }
            }
            val usable = !allBlocked && !gated
            CheckResult(
                target = request.target,
                finishedAt = Time.nowIso(), tookSeconds = 0,
                serviceStatus = d.summary.status,
                trafficLeftBytes = d.summary.traffic.totalBytes?.let { it - d.summary.traffic.usedBytes },
                switchOn = d.connectionSwitchOn,
                networkType = net?.type ?: "", carrier = net?.isp, region = net?.region,
                dnsV4 = ips.size, dnsV6 = v6.size,
                ipv6Ok = net?.ipv6Ok ?: false, entryHost = p.entries.firstOrNull()?.host,
                transportCount = tCount, lineNumbers = nums, matrix = matrix,
                handshakeTransport = if (!usable) null else if (isTunnel && fallback) nums.getOrNull(1) else nums.firstOrNull(),
                handshakeSeconds = if (usable) 0.21 else null,
                exitIp = if (usable) p.expectedExitIp else null,
                exitExpected = p.expectedExitIp,
                latencyMs = if (usable) (if (isTunnel) 168 else 142) else null,
                downloadMbps = if (usable) (if (isTunnel) 186 else 47) else null,
            )
        } else {
            val r = request.resolved
            // A hop is ok when its latency is known and it is not the first hop under AllBlocked.
            // UDP support is reported only for reachable hops.
            val hops = (r?.hops ?: emptyList()).mapIndexed { i, h ->
                val ms = fakeLatency(h); val ok = ms != null && !(allBlocked && i == 0)
                HopCheck(i + 1, h.name, h.protocol, ok, ms, if (ms != null) h.udp else null)
            }
            // Needs at least one hop and all hops ok. Latency here sums each hop's probed value,
            // while `connectResolved` adds `hopExtra` for later hops, so the two totals can
            // differ.
            val usable = hops.isNotEmpty() && hops.all { it.ok }
            val exit = r?.hops?.lastOrNull()
            CheckResult(
                target = request.target,
                finishedAt = Time.nowIso(), tookSeconds = 0,
                networkType = net?.type ?: "", carrier = net?.isp, region = net?.region,
                ipv6Ok = net?.ipv6Ok ?: false,
                hops = hops, latencyMs = if (usable) hops.sumOf { it.latencyMs ?: 0 } else null,
                exitIp = if (usable && exit != null) (exit.expectedExitIp ?: fakeExitIp(exit)) else null,
                exitExpected = exit?.expectedExitIp,
                exitLocation = if (usable && exit != null && exit.serviceId == null) guessLocation(exit) else null,
                downloadMbps = if (usable) 60 + (hash(exit?.server ?: "")) % 140 else null,
            )
        }
        // 分 4 个阶段逐步上报进度
        val phases = 4
        // Phase 2 reports six sub-steps at 520 ms and the others three at 330 ms, about 6.1 s in
        // all before pace scaling. The progress fraction runs 1/3, 2/3, 1 (or sixths).
        for (phase in 0 until phases) {
            val subSteps = if (phase == 2) 6 else 3   // 第 2 阶段分段最多
            for (s in 1..subSteps) {
                emit(CheckProgress.Running(phase, s.toFloat() / subSteps, draft))
                pause(if (phase == 2) 520 else 330)
            }
        }
        // Elapsed whole seconds, rounded down and raised to at least 1.
        val result = draft.copy(finishedAt = Time.nowIso(), tookSeconds = ((now() - started) / 1000).toInt().coerceAtLeast(1))
        // 服务可用时把检测结果记为一次尝试
        if (p != null && d != null && d.summary.status == ServiceStatus.Active) recordCheck(result, p, started)
        emit(CheckProgress.Done(result))
    }

    // Converts matrix cells to probes against the profile's lines. True becomes a first_byte ok
    // probe with the row latency (60 if none); false becomes a 4000 ms tcp_connect timeout. Null
    // cells and columns beyond the line list are skipped.
    private fun recordCheck(r: CheckResult, p: ServiceProfile, started: Long) {
        val ls = linesOf(p) // 线路以档案为准
        val probes = r.matrix.flatMap { row ->
            row.results.mapIndexedNotNull { i, ok ->
                val l = ls.getOrNull(i) ?: return@mapIndexedNotNull null
                ok?.let { Probe(row.ip, l.port, l.index, l.label, l.network,
                    if (it) "first_byte" else "tcp_connect",
                    if (it) "ok" else "timeout", if (it) (row.latencyMs ?: 60).toLong() else 4000L) }
            }
        }
        // 正在使用的线路:矩阵中标了 inUseTransport 的那一行对应的探针
        val inUse = r.matrix.firstOrNull { it.inUseTransport != null }
            ?.let { row -> probes.firstOrNull { it.address == row.ip && it.transport == row.inUseTransport } }
        // A usable result has no failed step or phase; otherwise the failure is pinned to
        // PickEntry during tcp_connect.
        val outcome = if (r.usable) null to null else StepKind.PickEntry to "tcp_connect"
        // A usable result still gets a code when any probe failed; a fully clean result gets none.
        val code = if (!r.usable) "NM-2101"
            else if (probes.any { it.result != "ok" }) "NM-2106" else null
        _events.tryEmit(EngineEvent.AttemptFinished(AttemptRecord(
            r.target, started, now(), r.usable, p.version, outcome.first, outcome.second, code,
            probes = probes, inUse = inUse, expectedExit = r.exitExpected, actualExit = r.exitIp, trigger = "check")))
    }

    // 诊断:线路 ping 与 UDP 测试
    override suspend fun measureLatency(hops: List<Hop>): Int? {
        pause(250 + rnd.nextLong(0, 450))
        var t = 0
        hops.forEachIndexed { i, h ->
            val ms = fakeLatency(h) ?: return null
            t += if (i == 0) ms else hopExtra(h)
        }
        return t
    }
    // An unreachable hop gives null (unknown) instead of false; a reachable one returns its
    // configured UDP flag.
    override suspend fun testUdp(hop: Hop): Boolean? {
        pause(900 + rnd.nextLong(0, 500))
        fakeLatency(hop) ?: return null
        return hop.udp
    }

    // 服务档案时延:AllBlocked 时不可达
    override suspend fun measureServiceLatency(profile: ServiceProfile): Int? {
        pause(300 + rnd.nextLong(0, 400))
        if (scenario().connect == DemoConnect.AllBlocked) return null
        return if (profile.transports.size > 1) 168 else 142
    }

    // 网站可达性探测:按场景给出确定的结果
    override suspend fun testSite(site: String): SiteTest {
        val input = site.trim()
        val host = input.removePrefix("https://").removePrefix("http://")
            .substringBefore('/').substringBefore('?').substringBefore(' ')
            .lowercase()
        pause(900 + rnd.nextLong(0, 700))
        // Input without a dot fails as a DNS error after the delay; the original input is shown
        // when nothing is left.
        if (host.isBlank() || !host.contains('.')) {
            return SiteTest(input, host.ifBlank { input }, listOf(
                SiteResult("direct", "dns_failed", error = "不是一个网址"),
            ))
        }
        val connected = _state.value is EngineState.Connected
        // `h` (0–899) fixes both the resolved IP's last octet (80–179) and the tunnel total time
        // (420 + h ms) for a given host.
        val h = hash(host) % 900
        val resolved = listOf("203.0.113.${80 + h % 100}")
        val direct = SiteResult("direct", "reset", resolved, 12, 52, totalMs = 1290, error = "connection reset")
        // The direct result is always a reset. The tunnel result is added unless disconnected
        // under AllBlocked, so it appears even while disconnected in other scenarios.
        if (!connected && scenario().connect == DemoConnect.AllBlocked) return SiteTest(input, host, listOf(direct))
        // Hosts starting with "chat." get an HTTP 403 through the tunnel; all others get 200.
        val tunnel = if (host.startsWith("chat.")) {
            SiteResult("tunnel", "http_error", resolved, 31, 233, 241, 403, 702)
        } else {
            SiteResult("tunnel", "ok", resolved, 31, 233, 241, 200, 420 + h)
        }
        return SiteTest(input, host, listOf(tunnel, direct))
    }

    // 入口标签:先按地址找档案里的标签,再用公开链接的域名,都没有则留空。
    private fun entryLabel(p: ServiceProfile, d: ServiceDetail, address: String) =
        p.entryLabel(address) ?: d.publicLink.host.takeIf { isDomain(it) } ?: ""

    // Drops empty labels and keeps first occurrences in address order.
    private fun entryLabels(p: ServiceProfile, d: ServiceDetail, addresses: List<String>) =
        addresses.map { entryLabel(p, d, it) }.filter { it.isNotEmpty() }.distinct()

    // Snapshots the list, because callers keep mutating their `steps` list after publishing it.
    private fun showConnecting(target: ConnectTarget, steps: List<Step>, index: Int) {
        _state.value = EngineState.Connecting(target, steps.toList(), index)
    }

    // One transport flattened for probing: the profile index, outbound type, display label, port
    // and network ("udp" or another value).
    private data class Line(val index: Int, val type: String, val label: String, val port: Int, val network: String)

    // Collects one attempt's step timings, probes and retry count. `finish` publishes them all in
    // a single AttemptFinished event; each connect path calls it once, directly or via `failNow`.
    private inner class Recorder(
        val target: ConnectTarget, val version: Int?, val expectedExit: String?, val trigger: String,
    ) {
        val started = now()
        val steps = mutableListOf<StepTime>()
        val probes = mutableListOf<Probe>()
        var retries = 0
        /**
         * `started` marks the whole attempt, while `t0` is reset by `begin()` so each `step()`
         * records only the time since its phase began.
         */
        private var t0 = now()
        fun begin() { t0 = now() }
        fun step(kind: StepKind, status: StepStatus, code: String? = null, note: String? = null) {
            steps.add(StepTime(kind, status, now() - t0, code, note))
        }
        fun finish(connected: Boolean, failedStep: StepKind? = null, phase: String? = null,
                   code: String? = null, text: String? = null, inUse: Probe? = null, actualExit: String? = null) {
            _events.tryEmit(EngineEvent.AttemptFinished(AttemptRecord(target, started, now(), connected,
                version, failedStep, phase, code, text, steps.toList(), probes.toList(), retries,
                inUse = inUse, expectedExit = expectedExit, actualExit = actualExit, trigger = trigger)))
        }
    }
}
