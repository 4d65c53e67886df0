/*
 * Presents a helper-managed core run as a CoreProcess. A daemon thread starts on construction and
 * long-polls helper logs from the given sequence. It forwards only lines tagged with this runId
 * into a line queue and ends the stream once the run is over. isAlive follows the end of that
 * stream, and exitCode stays null until the thread has finished.
 */
package com.calvovex.client.desktop.runner

import com.calvovex.client.desktop.helper.HelperClient
import com.calvovex.client.desktop.helper.HelperException
import com.calvovex.client.engine.runner.CoreProcess

import java.io.InputStream

/**
 * 服务托管的"核进程"伪装：
 *
 * - output：后台线程用 Logs 长轮询把服务捕获的核输出灌进队列（只收本 runId）
 * - isAlive：日志流还没结束
 * - exitCode：服务记的这轮的退出码
 * - stop：让服务停核，再等日志线程耗干日志、走完 onEnd
 *
 * onEnd 在日志耗干后运行（如还原系统代理）。
 */
class HelperProcess(
    private val client: HelperClient,
    val runId: String,
    startSeq: Long,
    private val onEnd: (() -> Unit)?,
) : CoreProcess {
    private val stream = LineQueueInputStream()
    @Volatile private var finished = false
    @Volatile private var exit: Int? = null

    private val pump = Thread({ pumpLoop(startSeq) }, "helper-logs-$runId").apply { isDaemon = true }

    init { pump.start() }

    override val output: InputStream get() = stream
    override val isAlive: Boolean get() = !stream.eofReached
    override fun exitCode(): Int? = if (finished) exit else null

    override fun stop(graceMs: Long) {
        // 停核后多等 5 秒，让日志线程收尾
        if (!finished) try {
            val st = client.status()
            // The stop is sent only if this run is still the active one, so a newer run is not
            // stopped; the grace is clamped, e.g. 100 ms becomes 500.
            if (st.runId == runId && st.active) client.stop(graceMs.toInt().coerceIn(500, 30_000))
        } catch (_: HelperException) { /* 已不可达，无核可停 */ }
        pump.join(graceMs + 5_000)
    }

    private fun pumpLoop(startSeq: Long) {
        var after = startSeq
        var errors = 0
        var draining = false
        try {
            while (true) {
                val r = try {
                    // Polls during draining wait 700 ms instead of 5 000, so the final read
                    // returns quickly, and any success resets the error count.
                    client.logs(after, 1000, if (draining) 700 else 5_000).also { errors = 0 }
                } catch (e: HelperException) {
                    // 服务暂时不可达：退避重试，超过 10 次就放弃
                    if (++errors > 10) { stream.offer("helper: 跟后台服务的连接断了（${e.message}）"); break }
                    // The backoff grows linearly, 500 ms, 1 s and so on up to 5 s, which is about
                    // 27.5 s of sleeping before the eleventh failure gives up.
                    Thread.sleep(500L * errors); continue
                }
                for (l in r.lines) if (l.run == runId) {
                    stream.offer(if (l.src == "core") l.text else "helper: ${l.text}")
                }
                after = r.next
                if (!draining) {
                    // 这轮结束了 → 再读最后一轮日志（崩的最后一口日志别吞）就收尾
                    if (r.runId != runId || r.state == "idle" || r.state == "failed") draining = true
                } else {
                    break // 最后一轮已读完
                }
            }
            // 取这轮的退出码（这时取最准——日志都耗干了）
            exit = runCatching { client.status() }.getOrNull()
                ?.let { st -> if (st.runId == runId || st.runId == null) st.lastExit?.code else null }
        } finally {
            // Because this is in finally, onEnd and the stream end run even if polling throws, and
            // errors from onEnd are swallowed.
            finished = true
            runCatching { onEnd?.invoke() }
            stream.end()
        }
    }
}
