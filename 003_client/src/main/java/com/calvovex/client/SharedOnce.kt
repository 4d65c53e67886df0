package com.calvovex.client

import com.calvovex.client.core.util.currentTimeMillis
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

/**
 * Runs [block] at most once concurrently: any number of callers racing in simply
 * await the single in-flight run (hanging off one shared [Deferred] on [scope])
 * instead of the unit of work executing more than once. A caller cancelling its
 * [await] never kills the run for anyone else.
 */
internal class SharedOnce(private val scope: CoroutineScope, private val block: suspend () -> Boolean) {
    private val lock = Any()
    private var job: Deferred<Boolean>? = null

    /**
     * Zero means no run has succeeded yet; volatile because the async run writes it outside the
     * lock.
     */
    @Volatile private var okAt: Long = 0L

    /** Whether a successful run finished recently enough to not need another. */
    fun freshWithin(ms: Long): Boolean = okAt > 0L && (currentTimeMillis() - okAt) < ms

    /** Starts a run if none is in flight, then awaits its (shared) outcome. */
    suspend fun run(): Boolean {
        val d = synchronized(lock) {
            // A completed job is never reused, so each call after a run finishes starts a fresh
            // one.
            job?.takeIf { it.isActive }
                ?: scope.async {
                    block().also { ok -> if (ok) okAt = currentTimeMillis() }
                }.also { job = it }
        }
        return d.await()
    }
}
