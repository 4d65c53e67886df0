/*
 * Starts a child process in workDir with stderr merged into stdout and wraps it as a CoreProcess,
 * whose stop requests termination before forcing it.
 */
package com.calvovex.client.engine.runner

import java.io.File
import java.io.InputStream
import java.util.concurrent.TimeUnit

/** Real launcher backed by [ProcessBuilder] (JVM). stderr merged into the output stream. */
class JvmProcessLauncher : ProcessLauncher {
    override fun launch(command: List<String>, workDir: File): CoreProcess {
        val p = ProcessBuilder(command)
            .directory(workDir)
            .redirectErrorStream(true)
            .start()
        return object : CoreProcess {
            override val output: InputStream = p.inputStream
            override val isAlive: Boolean get() = p.isAlive
            // Null while running, since exitValue throws on a live process.
            override fun exitCode(): Int? = if (p.isAlive) null else p.exitValue()
            override fun stop(graceMs: Long) {
                if (!p.isAlive) return
                p.destroy()
                // Force-kill only if graceMs passes without exit; the last wait is capped at one
                // second.
                if (!p.waitFor(graceMs, TimeUnit.MILLISECONDS)) {
                    p.destroyForcibly()
                    p.waitFor(1_000, TimeUnit.MILLISECONDS)
                }
            }
        }
    }
}
