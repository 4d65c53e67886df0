package com.calvovex.client.desktop.sys

import java.util.concurrent.TimeUnit

/** 同步执行一条命令，返回 (exit code, 合并 stdout/stderr)。 */
fun runCommand(cmd: Array<String>, timeoutSec: Long = 20): Pair<Int, String> =
    try {
        val p = ProcessBuilder(*cmd).redirectErrorStream(true).start()
        // stderr is merged in, and output is read on a separate thread while the timeout wait runs.
        var out = ""
        val reader = Thread { out = p.inputStream.bufferedReader().readText().trim() }.apply { isDaemon = true; start() }
        // On timeout the process is killed and -1 is returned, the same code as for exceptions.
        if (!p.waitFor(timeoutSec, TimeUnit.SECONDS)) {
            p.destroyForcibly()
            (-1) to "超时：${cmd.joinToString(" ")}"
        } else {
            reader.join()
            p.exitValue() to out
        }
    } catch (e: Exception) {
        (-1) to (e.message ?: e.toString())
    }

/** 同上，命令逐项传入。 */
@JvmName("runCommandV")
fun runCommand(vararg cmd: String, timeoutSec: Long = 20): Pair<Int, String> = runCommand(arrayOf(*cmd), timeoutSec)
