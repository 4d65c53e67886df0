package com.calvovex.client.engine.runner

import java.io.File

/**
 * Seam for spawning the core. The default JVM implementation uses ProcessBuilder;
 * callers depend on [CoreProcess].
 */
interface ProcessLauncher {
    /**
     * Starts command with workDir as its working directory and returns a live handle.
     */
    fun launch(command: List<String>, workDir: File): CoreProcess
}
