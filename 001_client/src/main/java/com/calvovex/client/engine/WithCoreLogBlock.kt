package com.calvovex.client.engine

import com.calvovex.client.engine.config.LocalAccess
import com.calvovex.client.engine.net.ClashClient
import com.calvovex.client.engine.runner.CoreLogBuffer
import com.calvovex.client.engine.runner.LogScrub

/**
 * Scrubs [error] against [keep], caps it at 500 characters and passes it,
 * together with the other arguments, to [block].
 */
internal suspend fun <R> runWithScrubbedError(
    block: suspend (LocalAccess, CoreLogBuffer, ClashClient, String?) -> R,
    local: LocalAccess,
    clash: ClashClient,
    keep: Set<String>,
    log: CoreLogBuffer,
    error: String?,
): R {
    val s = when {
        // Scrubbing comes before the cap, so the 500 characters count scrubbed text; a null error
        // stays null and is never scrubbed.
        error != null -> LogScrub.scrub(error, keep).take(500)
        else -> null
    }
    return block(local, log, clash, s)
}
