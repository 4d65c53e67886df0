package com.calvovex.client.engine

import com.calvovex.client.engine.net.ClashApi
import com.calvovex.client.engine.runner.CoreLogBuffer
import com.calvovex.client.engine.runner.SingBoxRunner
import com.calvovex.client.engine.runner.StartResult
import com.calvovex.client.platform.CoreSetup
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlin.io.deleteRecursively
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject

/**
 * A [CheckCores] that spins up a fresh [SingBoxRunner] for the duration of `block`.
 *
 * The runner is stopped and its work dir wiped in a [NonCancellable] `finally`, so a cancelled
 * check never leaks a core. Each pass gets a unique work dir named `check-N` under [workDir].
 */
class TempCheckCores(
    private val binary: File,
    private val workDir: File,
) : CheckCores {
    private val seq = AtomicInteger()

    override val setup: CoreSetup? get() = null

    override suspend fun <T> withCore(
        configJson: String,
        block: suspend (CoreLogBuffer, String?) -> T,
    ): T {
        // The counter advances on every call, even when start fails, so repeated or concurrent
        // checks never share a work dir.
        val runner = SingBoxRunner(binary, File(workDir, "check-${seq.incrementAndGet()}"))
        try {
            val config = com.calvovex.client.engine.configJson.parseToJsonElement(configJson) as JsonObject
            val (port, secret) = clashOf(config)
            val result = runner.start(config, ClashApi(port, secret))
            // Null unless start reports failure; otherwise the message plus the core's last log
            // lines, newline-joined, and block still runs.
            val readyError = (result as? StartResult.Failed)?.let { (listOf(it.message) + it.lastLines).joinToString("\n") }
            return block(runner.log, readyError)
        } finally {
            // NonCancellable lets stop and delete run even after cancellation; both block, hence
            // IO.
            withContext(NonCancellable) {
                withContext(Dispatchers.IO) {
                    runner.stop()
                    runner.workDir.deleteRecursively()
                }
            }
        }
    }
}
