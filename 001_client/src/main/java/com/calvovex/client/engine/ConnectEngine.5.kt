package com.calvovex.client.engine

import com.calvovex.client.engine.net.Addresses
import com.calvovex.client.engine.net.CoreNet
import com.calvovex.client.engine.config.PlatformOptions
import com.calvovex.client.engine.runner.ConnectionLog
import com.calvovex.client.engine.runner.CoreLogBuffer
import com.calvovex.client.engine.runner.LogScrub
import com.calvovex.client.engine.select.Classifier
import com.calvovex.client.engine.select.CoreProber
import com.calvovex.client.engine.select.CoreSupport
import com.calvovex.client.engine.select.ProbeTarget
import com.calvovex.client.importer.chain.ChainValidator
import com.calvovex.client.platform.CoreStart
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

class ConnectEngine(
    private val net: CoreNet,
    io: CoreIo,
    private val platform: PlatformOptions,
    private val clock: () -> Long = { System.currentTimeMillis() },
) {
    private val _status = MutableStateFlow<CoreStatus>(CoreStatus.Off)

    private val log: CoreLogBuffer = CoreLogBuffer()

    private val connLog = ConnectionLog(io.appDir, platform.logCapacity, clock)

    @Volatile

    private var session: Session? = null

    @Volatile

    private var lastKeep: Set<String> = emptySet()

    // 多跳：校验 + 解析节点 + 起内核 + 逐跳探测 + 核对出口
    private suspend fun connectHopsLocked(req: HopsRequest, rec: Recorder): ConnectReport {
        // 已有会话且是用户主动切换时按 "switched" 收尾
        stopLocked(if (session != null && req.trigger == "user") "switched" else null)
        connLog.begin(req.subject)
        val subject = req.subject

        // 各跳的 server 地址
        val keep = req.hops.mapNotNull { serverOf(it.outbound) }.toSet()
        lastKeep = keep
        // 断网时直接失败
        rec.start(Step.SERVICE_STATUS, subject)
        // This runs after stopLocked, so going offline ends the old session and starts no core.
        if (!req.net.online) return failHops(rec, req, Step.SERVICE_STATUS, "NM-2003", message = "本机没网")
        rec.end(Step.SERVICE_STATUS, StepOutcome.SKIP)
        rec.start(Step.SELECT_ENTRY, subject)
        // 跳上 outbound type 须是内核认的
        val badType = req.hops.mapNotNull {
            // An outbound without a type passes this check. Only a named type missing from
            // CoreSupport.OUTBOUND_TYPES is rejected.
            val t = it.outbound["type"]?.jsonPrimitive?.contentOrNull
            if (t != null && t !in CoreSupport.OUTBOUND_TYPES) "${it.name}（$t）" else null
        }
        if (badType.isNotEmpty())
            return failHops(rec, req, Step.SELECT_ENTRY, "NM-2105",
                coreError = CoreErrorReport(message = "内核不支持：${badType.joinToString("、")}"),
                message = "内核不支持这种协议")
        // 解析各跳节点地址
        val resolution = resolveNodes(req.hops)
        val unresolved = resolution.values.filter { !it.ok }
        if (unresolved.isNotEmpty())
            return failHops(rec, req, Step.SELECT_ENTRY, "NM-2105", Phase.RESOLVE.wire,
                CoreErrorReport(message = "节点地址解析不了：${unresolved.joinToString("；") { "${it.server}（${it.code})" }}"),
                "节点地址解析不了")
        val nodeHosts = resolution.mapValues { it.value.addresses }
        val allow = keep + nodeHosts.values.flatten()
        // Widen the allow list only after resolution succeeds. An earlier failure leaves lastKeep
        // holding just the server names from the hops.
        lastKeep = allow
        // Tags follow hop order. With three hops they are hop-1, hop-2 and hop-3, and probe
        // targets refer to these tags.
        val names = req.hops.indices.map { "hop-${it + 1}" }
        val (local, built, started) = startCore(names) { opts, l ->
            val out = builder.generate(
                hops = req.hops,
                options = opts,
                upstream = req.upstreamServer,
                local = l,
                resolved = nodeHosts,
            )
            guard(out)
            out
        }
        val control = net.clash(local.clashPort, local.secret)
        // The scrubbed core message is cut to 500 characters, so the allowed addresses stay
        // readable while anything else is scrubbed.
        if (started is CoreStart.Failed) {
            return failHops(rec, req, null, started.code,
                coreError = CoreErrorReport(message = LogScrub.scrub(started.message, allow).take(500)))
        }

        val prober = CoreProber(local, req.latencyUrl, log, net, allow, clock, clash = control)
        val lat = mutableListOf<Long?>()
        for ((i, hop) in req.hops.withIndex()) {
            // 每跳有自己的地址/端口/网络，只有第 1 跳带直连地址
            val target = ProbeTarget(names[i],
                if (i == 0) directAddress(hop, nodeHosts) else null,
                portOf(hop.outbound), networkOf(hop))
            val t1 = prober.probeTarget(target, req.timeoutMs)
            rec.attempt(hopAttempt(hop, target, t1))
            if (!t1.ok) {
                emit(CoreEvent.HopChecked(i, false, null, t1.code, t1.coreError))
                // Only a first-hop failure is classified from all recorded attempts. A failure at
                // a later hop is reported under HANDSHAKE, with NM-2206 as the fallback code.
                if (i == 0) {
                    val (step, code) = Classifier.summarizeFailure(rec.attempts, false)
                    return failHops(rec, req, step, code, t1.phase?.wire,
                        t1.coreError?.let { CoreErrorReport(message = it.take(500)) }, "第 1 跳不通")
                }
                rec.end(Step.SELECT_ENTRY, StepOutcome.PASS)
                return failHops(rec, req, Step.HANDSHAKE, t1.code ?: "NM-2206", t1.phase?.wire,
                    t1.coreError?.let { CoreErrorReport(message = it.take(500)) }, "第 ${i + 1} 跳不通")
            }
            // 不带直连地址再测一次，通了就用这次的时延
            val e2e = prober.probeTarget(target.copy(address = null), req.timeoutMs).takeIf { it.ok }?.ms
            lat.add(e2e ?: t1.ms)
            emit(CoreEvent.HopChecked(i, true, e2e ?: t1.ms, null, null))
            if (i == 0) {
                rec.end(Step.SELECT_ENTRY, StepOutcome.PASS)
                rec.start(Step.HANDSHAKE, subject)
            }
        }
        rec.end(Step.HANDSHAKE, StepOutcome.PASS)
        rec.start(Step.VERIFY_EXIT, subject)
        var exitReport: ExitReport? = null
        var confirmedExit: String? = null
        var matches = false
        // The exit is looked up only when a URL is given and the platform enables imported-exit
        // lookup. Otherwise the step is skipped.
        val look = req.exitIpUrl?.takeIf { platform.lookupImportedExit }
        if (look == null) rec.end(Step.VERIFY_EXIT, StepOutcome.SKIP)
        else {
            val ex0 = clock()
            val exit = exitIp(look, local.proxy, req.timeoutMs)
            confirmedExit = exit
            val exLat = clock() - ex0

            // m stays null when no exit is expected or none was found. Only a definite mismatch
            // fails the connect. An unknown exit only warns, and verified is true only on a
            // confirmed match.
            val m = if (req.expectedExit.isNotEmpty() && exit != null)
                req.expectedExit.any { Addresses.sameIp(it, exit) } else null
            exitReport = ExitReport(req.expectedExit, exit, m, exLat)
            matches = m == true
            if (exit == null)
                rec.end(Step.VERIFY_EXIT, StepOutcome.WARN, "NM-2302", "查不到出口 IP", exLat)
            else if (m == false)
                return failHops(rec, req, Step.VERIFY_EXIT, "NM-2301", Phase.VERIFY_EXIT.wire, exit = exitReport)
            else rec.end(Step.VERIFY_EXIT, StepOutcome.PASS, durationMs = exLat)
        }
        val ladders = ChainValidator.increments(lat.map { it?.toInt() }).map { it?.toLong() }
        // The last hop's latency stands for the end-to-end time.
        val e2e = lat.lastOrNull()
        val info = ConnectedInfo(subject, exitIp = confirmedExit, verified = matches, e2eMs = e2e,
            increments = ladders, mode = built.mode, routing = built.routing, connectedAt = clock(), proxy = local.proxy)
        session = Session(subject, local, control, built, req.latencyUrl, allow, CoreProber(local, req.latencyUrl, log, net, allow, clock, false, control), info, replay = req)
        val report = rec.report(
            request = subject, trigger = req.trigger, verdict = "connected",
            exit = exitReport, e2eMs = e2e, routing = built.routing,
        )
        // Status is set before the events are emitted, so listeners already see Connected.
        _status.value = CoreStatus.Connected(info)
        emit(CoreEvent.Connected(info))
        emit(CoreEvent.Finished(report))
        return report
    }

}
