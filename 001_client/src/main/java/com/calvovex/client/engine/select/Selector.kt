/*
 * Races probes over the candidates inside one coroutineScope and then picks one candidate as the
 * winner. A single loop coroutine owns all the mutable state: `running`, `successes`, `attempts`
 * and `firstSuccessAt`. Each launched probe only sends its outcome into the `results` channel.
 * That loop starts probes, drains outcomes through `record` and decides when to stop. After it
 * stops, leftover probes are cancelled and logged as attempts that got no reply, and the successes
 * are scored with the optional retest.
 */
package com.calvovex.client.engine.select

import com.calvovex.client.engine.AttemptReport
import com.calvovex.client.engine.nowMs
import com.calvovex.client.engine.profile.Selection
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel

/**
 * 竞速选择器：N 路并行 + 交错发起 → 先成功胜出 → 短窗口复测 → 取
 * 真实最优。靠注入 [Prober] 做探测；[clock] 可注入时钟做确定化。
 *
 * 时间线（全在一个 coroutineScope 里，取消会传播，不会有野协程）：
 *  - t0 起按 [Selection.staggerMs] 逐个拉起探测（仅在尚无成功前）；[Selection.maxParallel] 封顶。
 *  - 某候选成功 → 记首胜点；其余在跑的**不立即砍**——再等 [settleMs] 收残余成功，尽量攒齐样本。
 *  - [Selection.totalTimeoutMs] 是**纯安全网**（把握"它一定会结束"那个最坏上界），不是提前出答案的信号。
 *  - settle 窗口内陆续成功的都进复测；窗口一到 / 全部返回 / 超总超时 → 胜出 = 复测毫秒最低者，并列取发起序。
 *  - 全程失败 → [SelectionResult.NoneWorked]；探测中途外部要求放弃且还没成功 → [SelectionResult.Aborted]。
 *
 * 复测分数 = 复测成功取复测毫秒；复测失败（或无复测）则按探测毫秒罚 +[RETEST_FAILED_PENALTY]（只有一个成功时不罚）。
 */
class Selector(
    private val clock: () -> Long = { nowMs() },
    private val settleMs: Long? = null,
) {
    /** 复测失败罚分 */
    companion object {
        /**
         * The penalty is added to the probe time. A 120 ms probe whose retest fails scores 60120,
         * so it loses to a success whose retest reported 900 ms.
         */
        const val RETEST_FAILED_PENALTY = 60_000L
    }

    suspend fun run(
        candidates: List<Candidate>,
        sel: Selection,
        prober: Prober,
        retest: (suspend (Candidate) -> Long?)? = null,
        onAttempt: (Candidate, ProbeOutcome) -> Unit = { _, _ -> },
        /** 仅在第一次失败时回调一次 */
        onFirstFailure: () -> Unit = {},
        /** 探测中途被要求放弃（返回 true → 只在“还没成功”时才真放弃） */
        shouldAbort: () -> Boolean = { false },
    ): SelectionResult = coroutineScope {
        val maxPar = sel.maxParallel.coerceAtLeast(1)
        val stagger = sel.staggerMs.coerceAtLeast(0L)
        val attemptTimeout = sel.attemptTimeoutMs.coerceAtLeast(1L)
        // The default settle window is twice the stagger, clamped to 200–1000 ms. A stagger of 150
        // gives 300, a stagger of 50 gives 200, and a stagger of 800 gives 1000.
        val settle = settleMs ?: (stagger * 2).coerceIn(200L, 1000L)
        val t0 = clock()
        // The safety net is never shorter than one attempt, so the first probe always gets its
        // full `attemptTimeout` budget.
        val deadline = t0 + sel.totalTimeoutMs.coerceAtLeast(attemptTimeout) // 纯安全网（最坏结束上界），不是提前出答案的信号
        // The channel is unbounded, so `send` in a probe never suspends, and outcomes wait here
        // until the loop drains them.
        val results = Channel<Pair<Candidate, ProbeOutcome>>(Channel.UNLIMITED)
        val running = HashMap<Candidate, Job>()
        val launchedAt = HashMap<Candidate, Long>()
        val attempts = mutableListOf<AttemptReport>()
        val successes = mutableListOf<Pair<Candidate, ProbeOutcome>>()
        var next = 0
        // This start value lets the first launch pass the stagger check at once, and `now -
        // lastLaunch` cannot overflow.
        var lastLaunch = Long.MIN_VALUE / 4
        var firstSuccessAt: Long? = null
        var sawFailure = false

        // Only the loop coroutine calls this, so the shared lists and flags need no locking.
        fun record(c: Candidate, o: ProbeOutcome) {
            attempts += o.report(c)
            onAttempt(c, o)
            if (o.ok) {
                successes += c to o
                // The settle window is timed from when the loop receives the result, not from when
                // the probe finished.
                if (firstSuccessAt == null) firstSuccessAt = clock()
            } else if (!sawFailure) {
                sawFailure = true
                onFirstFailure()
            }
        }

        while (true) {
            // 探测中被要求放弃：只在还没成功时才真放弃（已成功 settle 仍跑完拿最优）
            if (successes.isEmpty() && shouldAbort()) {
                running.values.forEach { it.cancel() }
                return@coroutineScope SelectionResult.Aborted(attempts)
            }

            val now = clock()
            val fs = firstSuccessAt
            // 结束条件：安全网超总超时（最坏结束上界）/ 首胜+settle 窗口到期 / 全部返回
            if (now >= deadline) break
            if (fs != null && now >= fs + settle) break

            // 发起下一路（尚无成功时；staggerMs 间隔；maxParallel 封顶）
            val canLaunch = fs == null && next < candidates.size &&
                running.size < maxPar && now - lastLaunch >= stagger
            if (canLaunch) {
                val c = candidates[next++]
                lastLaunch = now
                launchedAt[c] = now
                // The loop breaks once `now >= deadline`, so the budget is at least 1 ms here.
                // With an attempt timeout of 3000 and 500 ms left before the deadline, the budget
                // is 500.
                val budget = minOf(attemptTimeout, deadline - now)
                running[c] = launch {
                    val st = clock()
                    // If the budget runs out, a timeout outcome carrying the elapsed milliseconds
                    // takes the probe's place.
                    val o = withTimeoutOrNull(budget) { prober.probe(c, budget) }
                        ?: ProbeOutcome.timeout(c, clock() - st)
                    results.send(c to o)
                }
                continue // 立刻盘点，可能同时起多路
            }

            // 都在等：算下个唤醒点（下次发起 / settle 到期 / 安全网 / 兜底 tick）
            if (running.isEmpty() && (fs != null || next >= candidates.size)) break // 收敛
            val wakeAt = listOfNotNull(
                if (fs == null && next < candidates.size && running.size < maxPar) lastLaunch + stagger else null,
                fs?.let { it + settle },
                deadline,
                now + 100, // 兜底 tick：推进 shouldAbort 取消等状态
            ).min()
            val timeout = (wakeAt - now).coerceAtLeast(1)
            // A timeout here only wakes the loop so it can check abort, the deadlines and launches
            // again.
            val got = withTimeoutOrNull(timeout) { results.receive() }
            if (got != null) {
                // Removing the finished probe frees a parallel slot for the next launch.
                running.remove(got.first)
                record(got.first, got.second)
                // 排空已到达的结果（非阻塞）
                while (true) {
                    val more = results.tryReceive().getOrNull() ?: break
                    running.remove(more.first)
                    record(more.first, more.second)
                }
            }
        }

        // This counts candidates that were never launched, not those cancelled mid-probe.
        val untried = candidates.size - next
        // 收敛后，仍在跑的残余探测已无必要：取消，并按未回话记入 attempts。
        running.values.forEach { it.cancel() }
        val nowDone = clock()
        // Leftovers are reported in candidate-list order, so the attempt log does not depend on
        // map iteration order. Their time is measured from their own launch.
        running.keys.sortedBy { candidates.indexOf(it) }.forEach { c ->
            val cls = Classifier.classify(null, c.network, prober.tcpReached(c), false, true, null)
            val cancelled = ProbeOutcome(
                result = cls.result,
                ms = nowDone - (launchedAt[c] ?: t0),
                phase = cls.phase,
                code = cls.code,
                coreError = "没等到回话",
            )
            attempts += cancelled.report(c)
            onAttempt(c, cancelled)
        }
        if (successes.isEmpty()) return@coroutineScope SelectionResult.NoneWorked(attempts, untried)

        // 复测小池胜出（并列 / 分不出好劣靠短复测定乾坤）；缺省复测用探测毫秒本身
        val scored = successes.map { (c, o) ->
            val retestMs = retest?.invoke(c)
            val score = retestMs ?: if (successes.size == 1) o.ms else o.ms + RETEST_FAILED_PENALTY
            Triple(c, o, score)
        }
        val winner = scored.minWith(compareBy<Triple<Candidate, ProbeOutcome, Long>> { it.third }
            .thenBy { candidates.indexOf(it.first) })
        // A penalized winner shows its raw probe time instead of the inflated score. For example,
        // a score of 60120 is shown as 120.
        val shown = if (winner.third >= RETEST_FAILED_PENALTY) winner.second.ms else winner.third
        SelectionResult.Picked(winner.first, shown, winner.second, attempts)
    }
}
