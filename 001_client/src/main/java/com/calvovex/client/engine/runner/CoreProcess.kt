package com.calvovex.client.engine.runner

import java.io.InputStream

/**
 * Abstraction over a running engine-core process: its output stream,
 * liveness, exit code and a graceful stop.
 */
interface CoreProcess {
    val output: InputStream
    val isAlive: Boolean
    /**
     * Nullable, so callers must handle the case where no code is reported.
     */
    fun exitCode(): Int?
    fun stop(graceMs: Long)
}
