package com.calvovex.client.engine

import com.calvovex.client.engine.config.LocalAccess
import com.calvovex.client.engine.net.Addresses
import com.calvovex.client.engine.net.ClashClient
import com.calvovex.client.engine.net.CoreNet
import com.calvovex.client.engine.net.NetRequest
import com.calvovex.client.engine.net.ProxyEndpoint
import com.calvovex.client.engine.profile.ConnectProfile
import com.calvovex.client.engine.select.Candidate
import com.calvovex.client.engine.select.CoreProber
import com.calvovex.client.engine.select.ProbeTarget
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

class ConnectEngine(
    private val net: CoreNet,
    private val clock: () -> Long,
) {

    private val _status = MutableStateFlow<CoreStatus>(CoreStatus.Idle)

    @Volatile
    private var session: Session? = null

    /** 非空时替代 Clash 的节点切换（仅返回是否成功）。 */
    internal var selectOverride: ((String) -> Boolean)? = null

    private suspend fun <T> store(block: () -> T): T = withContext(Dispatchers.IO) { block() }

    /** 切到候选节点，并回读 Clash 当前选择确认切换生效。 */
    private suspend fun switchTo(clash: ClashClient, c: Candidate): Boolean {
        // When set, the override's result is final, and no Clash call or read-back happens.
        selectOverride?.let { return it(c.tag) }
        if (!clash.select("proxy", c.tag)) return false
        // A true result from select is not trusted alone; reading the selection back confirms
        // Clash actually switched.
        return clash.selected("proxy") == c.tag
    }

    /** 复测单个候选；失败返回 null。 */
    private suspend fun retest(c: Candidate, prober: CoreProber, timeoutMs: Long): Long? {
        val target = ProbeTarget(c.tag, null, c.port, c.network)
        val outcome = prober.probeTarget(target, timeoutMs)
        return if (outcome.ok) outcome.ms else null
    }

    /**
     * 核对出口 IP 是否在期望列表内。
     * 返回的第二项非空时为失败码（onMismatch 既非 skip 也非 warn 时不匹配）。
     */
    private suspend fun verifyExit(
        rec: Recorder,
        profile: ConnectProfile,
        local: LocalAccess,
    ): Pair<ExitReport, String?> {
        val expected = profile.expectedExit
        rec.start(Step.VERIFY_EXIT, "service")
        // The step is skipped when there are no expected addresses or no URL, whatever onMismatch
        // says.
        if (expected.onMismatch == "skip" || expected.all.isEmpty() || profile.checks.exitIpUrl.isBlank()) {
            rec.end(Step.VERIFY_EXIT, StepOutcome.SKIP)
            return ExitReport(expected.all, null, null) to null
        }
        val t = clock()
        // Each attempt gets double the per-attempt timeout, so 3000 ms becomes 6000 ms, and two
        // attempts can take about 12000 ms.
        val ip = exitIp(profile.checks.exitIpUrl, local.proxy, profile.selection.attemptTimeoutMs * 2)
        val ms = clock() - t
        // A failed lookup only warns and never fails the connection.
        if (ip == null) {
            rec.end(Step.VERIFY_EXIT, StepOutcome.WARN, "NM-2302", "查不到出口 IP", ms)
            return ExitReport(expected.all, null, null, ms) to null
        }
        val matches = expected.all.any { Addresses.sameIp(it, ip) }
        return if (matches) {
            rec.end(Step.VERIFY_EXIT, StepOutcome.PASS, null, null, ms)
            ExitReport(expected.all, ip, true, ms) to null
        } else if (expected.onMismatch == "warn") {
            rec.end(Step.VERIFY_EXIT, StepOutcome.WARN, "NM-2301", "出口 IP 对不上", ms)
            ExitReport(expected.all, ip, false, ms) to null
        } else {
            // This branch does not end the step; the caller receives the failure code instead.
            ExitReport(expected.all, ip, false, ms) to "NM-2301"
        }
    }

    /** 经代理查询出口 IP，最多尝试两次；查不到返回 null。 */
    suspend fun exitIp(url: String, proxy: ProxyEndpoint, timeoutMs: Long): String? {
        repeat(2) {
            val ip = try {
                Addresses.exitIpFrom(net.fetch(NetRequest(url, timeoutMs, via(proxy), maxBytes = 8192)).text())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                null
            }
            if (ip != null) return ip
        }
        return null
    }

    /** 关停内核、结束当前步骤并发布失败报告。 */
    private suspend fun failService(
        rec: Recorder,
        req: ServiceRequest,
        profile: ConnectProfile,
        step: Step?,
        code: String,
        failedPhase: String? = null,
        coreError: CoreErrorReport? = null,
        note: String? = null,
        exit: ExitReport? = null,
    ): ConnectReport {
        shutdownCore()
        // The core is shut down before the session is dropped.
        session = null
        if (step != null) {
            rec.end(step, StepOutcome.FAIL, code, note)
        }
        val report = rec.report(
            "service",
            req.trigger,
            "failed",
            profile.serviceId,
            profile.configVersion,
            req.profileSource,
            step?.wire,
            failedPhase,
            code,
            coreError,
            exit = exit,
        )
        // Status is set before Finished is emitted, so listeners reading it see Failed.
        _status.value = CoreStatus.Failed(report)
        emit(CoreEvent.Finished(report))
        return report
    }
}
