package com.calvovex.client.engine

import com.calvovex.client.engine.runner.CoreLogBuffer
import com.calvovex.client.platform.CoreSetup

/** The platform core a check runs on.
 *  [sharesConnectionCore] reports whether this backend drives the same core as the connection. */
interface CheckCores {
    val setup: CoreSetup?
    val sharesConnectionCore: Boolean get() = false
    /**
     * Returns whatever the block returns; the block receives the core's log buffer and the start error
     * (null when the core came up).
     */
    suspend fun <T> withCore(configJson: String, block: suspend (CoreLogBuffer, String?) -> T): T
}
