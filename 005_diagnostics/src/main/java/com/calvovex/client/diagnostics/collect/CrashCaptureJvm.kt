package com.calvovex.client.diagnostics.collect

/**
 * Installs the uncaught exception handler. Falling through to the previous
 * handler preserves process death behavior while still recording the crash.
 */
fun CrashCapture.catchUncaught() {
    val previous = Thread.getDefaultUncaughtExceptionHandler()
    Thread.setDefaultUncaughtExceptionHandler { thread, error ->
        runCatching {
            // OutOfMemoryError gets its own type tag. If recording throws, runCatching absorbs the
            // failure.
            recordAppCrash(
                thread = thread.name,
                kind = if (error is OutOfMemoryError) "out_of_memory" else "exception",
                message = "${error::class.java.name}${error.message?.let { ": $it" }.orEmpty()}",
                stack = error.stackTraceToString(),
            )
        }
        // This always runs, even when recording failed, so the previous handler still decides how
        // the process dies.
        previous?.uncaughtException(thread, error)
    }
}

/**
 * Sets up capture in [dir], timing uptime from now, and installs the uncaught handler.
 */
fun CrashCapture.install(dir: String) {
    val started = System.currentTimeMillis()
    // Uptime counts from this call, not from process start.
    setup(dir) { System.currentTimeMillis() - started }
    catchUncaught()
}
