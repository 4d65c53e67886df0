/*
 * Probes one candidate outbound and reduces the attempt to a ProbeOutcome with a result, elapsed
 * time, timings and a scrubbed error text. probe wraps the candidate in a ProbeTarget, and
 * probeTarget takes the local-proxy route when net.localProxy is set or the Clash delay route
 * otherwise. In the proxy route a direct TCP connect can run beside the proxied GET, and its
 * success is stored per tag for tcpReached. On failure, both routes look for an outbound error
 * logged from 50 ms before the start, poll briefly unless the attempt timed out, and hand the raw
 * text to Classifier.
 */
package com.calvovex.client.engine.select

import com.calvovex.client.engine.AttemptResult
import com.calvovex.client.engine.AttemptTimings
import com.calvovex.client.engine.nowMs
import com.calvovex.client.engine.config.LocalAccess
import com.calvovex.client.engine.net.ClashClient
import com.calvovex.client.engine.net.ClashDelay
import com.calvovex.client.engine.net.CoreNet
import com.calvovex.client.engine.net.HttpFailure
import com.calvovex.client.engine.net.IoGuard
import com.calvovex.client.engine.net.NetRequest
import com.calvovex.client.engine.runner.CoreLogBuffer
import com.calvovex.client.engine.runner.LogScrub
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay

/**
 * 探测一个候选节点：本机代理模式下经专属组合去打测试地址，否则走 Clash 的 delay 接口。
 * 失败原因先从出站错误日志里找，找到的文本经 LogScrub.scrub 脱敏，[keep] 里的内容保留。
 */
internal class CoreProber(
    private val local: LocalAccess,
    private val latencyUrl: String,
    private val log: CoreLogBuffer,
    private val net: CoreNet,
    private val keep: Set<String>,
    private val clock: () -> Long = ::nowMs,
    private val directTcp: Boolean = true,
    private val clash: ClashClient? = null,
) : Prober {

    // 直连 TCP 探测结果按 tag 记录；各次 probe 可能并发，读写都持 lock
    private val lock = Any()
    /**
     * Holds the latest direct TCP outcome per tag; a later probe of the same tag overwrites it,
     * and tags never probed directly have no entry.
     */
    private val tcpReached = HashMap<String, Boolean>()

    /**
     * Returns null when no direct TCP probe has recorded anything for this tag, for example after
     * Clash-route probes or when the run conditions were not met.
     */
    override fun tcpReached(candidate: Candidate): Boolean? = synchronized(lock) { tcpReached[candidate.tag] }

    override suspend fun probe(candidate: Candidate, timeoutMs: Long): ProbeOutcome =
        probeTarget(ProbeTarget(candidate.tag, candidate.address, candidate.port, candidate.network), timeoutMs)

    /** 按 [net] 是否本机代理，在本机代理与 [clash] 两条探测路之间选择。 */
    suspend fun probeTarget(target: ProbeTarget, timeoutMs: Long): ProbeOutcome =
        if (net.localProxy) probeViaProxy(target, timeoutMs) else probeViaClash(target, timeoutMs)

    /** 本机代理模式：并行直连 TCP 链路通性 ‖ 专属组合去打通用端点。 */
    private suspend fun probeViaProxy(target: ProbeTarget, timeoutMs: Long): ProbeOutcome = coroutineScope {
        val t0 = clock()
        // Without a probe proxy for the tag, this returns ERROR with ms 0 before any network work,
        // so no TCP entry is recorded.
        val proxy = local.probeProxy(target.tag) ?: return@coroutineScope ProbeOutcome(
            AttemptResult.ERROR,
            0,
            coreError = "没有这个组合的测试用户",
        )
        // 直连 TCP 只作诊断证据，与代理请求并行；仅在直连不走隧道、TCP 且有地址时才跑
        val tcp: Deferred<Result<Long>>? =
            if (directTcp && net.directBypassesTunnel && target.network == "tcp" && target.address != null) {
                // Started as a child of the coroutineScope, so the scope cannot finish before this
                // writes its tag entry.
                async {
                    val r = catching { net.tcpConnect(target.address, target.port, timeoutMs) }
                    synchronized(lock) { tcpReached[target.tag] = r.isSuccess }
                    r
                }
            } else {
                null
            }
        // The proxied GET runs on the current coroutine while the direct connect proceeds in
        // parallel.
        val proxyRes = catching {
            net.fetch(NetRequest(latencyUrl, timeoutMs, proxy, "GET", 2_048))
        }
        // Awaited even when the proxy succeeded, because tcpMs feeds the TCP and TLS split of the
        // timings.
        val tcpRes = tcp?.await()
        val tcpMs = tcpRes?.getOrNull()
        val tcpOk = tcpRes?.isSuccess
        val r = proxyRes.getOrNull()
        if (r != null) {
            // 通了也采样：TCP 握手≈往返、拨隧道-握手≈服务端拨目标、首字节减去隧道与 TLS 的剩余
            val conn = r.connectMs
            // Example: connect 120, first byte 300, TLS 80 gives afterConnectMs = 180 and firstByteMs = 100.
            // With tcpMs = 40, tlsHandshakeMs = 80.
            val afterConnectMs = r.firstByteMs - conn
            // UDP has no direct TCP sample, so the whole proxy connect time is reported as the UDP
            // handshake.
            val timings = if (target.network == "udp") {
                AttemptTimings(udpHandshakeMs = conn, firstByteMs = (afterConnectMs - (r.tlsMs ?: 0)).coerceAtLeast(0))
            } else {
                // When the TCP probe was skipped or failed, tcpMs is null and both tcpConnectMs
                // and tlsHandshakeMs stay null.
                AttemptTimings(tcpConnectMs = tcpMs, tlsHandshakeMs = tcpMs?.let { (conn - it).coerceAtLeast(0) }, firstByteMs = (afterConnectMs - (r.tlsMs ?: 0)).coerceAtLeast(0))
            }
            // On success, ms is the proxy's first-byte time, not the wall time since t0.
            return@coroutineScope ProbeOutcome(AttemptResult.OK, ms = r.firstByteMs, timings = timings)
        }
        // 错误日志可能稍后才写入：未超时就每 50ms 再查一次，最多 6 次
        val e = proxyRes.exceptionOrNull()
        val failure = e as? HttpFailure
        // The window starts 50 ms before t0, so an entry stamped just before the clock read still
        // counts.
        var code = log.outboundError(target.tag, since = t0 - 50)
        // A timed-out fetch skips polling; otherwise the waiting adds at most six 50 ms delays,
        // about 300 ms.
        if (code == null && failure?.timedOut != true) {
            repeat(6) {
                // Once an entry is found, the remaining iterations do nothing.
                if (code == null) {
                    delay(50)
                    code = log.outboundError(target.tag, since = t0 - 50)
                }
            }
        }
        // 日志里没有就退回 HTTP 失败的 cause，再退回异常本身
        val raw = code?.toString() ?: failure?.cause?.toString() ?: e?.toString()
        // tunnelUp and timedOut fall back to false when the error is not an HttpFailure, and tcpOk
        // is null when no TCP probe ran.
        val c = Classifier.classify(
            raw,
            target.network,
            tcpOk = tcpOk,
            tunnelUp = failure?.tunnelUp ?: false,
            timedOut = failure?.timedOut ?: false,
            socksReply = failure?.socksReply,
        )
        // On failure, ms is the wall time since t0, including any log polling.
        ProbeOutcome(
            c.result,
            ms = clock() - t0,
            phase = c.phase,
            code = c.code,
            timings = AttemptTimings(tcpConnectMs = tcpMs),
            coreError = (code ?: raw)?.let { LogScrub.scrub(it, keep) },
        )
    }

    /** 其余模式：用 Clash 的 delay 接口探测。 */
    private suspend fun probeViaClash(target: ProbeTarget, timeoutMs: Long): ProbeOutcome {
        val t0 = clock()
        // With no Clash client, this returns ERROR with ms 0 and does no log lookup.
        val c = clash ?: return ProbeOutcome(AttemptResult.ERROR, 0, coreError = "没有 Clash API")
        val d = c.delay(target.tag, latencyUrl, timeoutMs)
        // The Clash delay is the only timing sample, so it is reported as both ms and firstByteMs.
        if (d is ClashDelay.Ok) {
            return ProbeOutcome(
                AttemptResult.OK,
                ms = d.ms,
                timings = AttemptTimings(firstByteMs = d.ms),
            )
        }
        // Only Timeout skips the log polling; Failed results wait up to six more 50 ms rounds.
        val timedOut = d is ClashDelay.Timeout
        var code = log.outboundError(target.tag, since = t0 - 50)
        if (code == null && !timedOut) {
            repeat(6) {
                if (code == null) {
                    delay(50)
                    code = log.outboundError(target.tag, since = t0 - 50)
                }
            }
        }
        // For a Timeout with no log entry, raw is null, so Classifier works from the flags alone.
        val raw = code?.toString() ?: (d as? ClashDelay.Failed)?.message
        // tcpOk is null because this route never makes a direct TCP connection.
        val k = Classifier.classify(raw, target.network, tcpOk = null, tunnelUp = false, timedOut = timedOut, socksReply = null)
        return ProbeOutcome(k.result, ms = clock() - t0, phase = k.phase, code = k.code, timings = AttemptTimings(), coreError = raw?.let { LogScrub.scrub(it, keep) })
    }

    /** 像 runCatching，但取消照常抛出，其余异常先交给 IoGuard。 */
    private inline fun <T> catching(block: () -> T): Result<T> = try {
        Result.success(block())
    } catch (e: CancellationException) {
        // Rethrown so a cancelled scope stops, instead of having the cancellation recorded as a
        // failed Result.
        throw e
    } catch (e: Throwable) {
        // Every other throwable goes to IoGuard.surface before it is wrapped as a failure.
        IoGuard.surface(e)
        Result.failure(e)
    }
}
