/*
 * Stands in for a core process that has already ended: it replays the given lines, then
 * end-of-stream, and always reports the fixed exit code.
 */
package com.calvovex.client.desktop.runner

import com.calvovex.client.engine.runner.CoreProcess
import java.io.InputStream

/** 已结束的占位[CoreProcess]：先交出给定的各行再返回 EOF，退出码固定为 [code]。 */
class DeadProcess(lines: List<String>, private val code: Int = 1) : CoreProcess {
    private val stream = LineQueueInputStream().apply {
        lines.forEach { offer(it) }
        end()
    }

    override val output: InputStream get() = stream
    override val isAlive: Boolean get() = !stream.eofReached
    override fun exitCode(): Int? = code

    override fun stop(graceMs: Long) = Unit
}
