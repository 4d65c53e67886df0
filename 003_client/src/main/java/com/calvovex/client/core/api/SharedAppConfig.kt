package com.calvovex.client.core.api

import com.calvovex.client.core.api.contract.AppConfig
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Request-sharing/reuse for [AppConfig].
 * Policy-agnostic: [fetch] is CALLER-supplied.
 *
 * - force=false + a FRESH cached result (age < [reuseMs]) → returned WITHOUT a new fetch.
 * - force=false + an in-flight fetch → shared.
 * - force=true always triggers a fresh [fetch], even if one is in flight or a fresh result is cached.
 * - last-started-wins: a result is published ONLY if its request was STARTED last.
 * - instances are independent (their own cache/in-flight).
 *
 * Caller-wait cancellation does not cancel the owner.
 */
class SharedAppConfig(
    private val scope: CoroutineScope,
    private val io: CoroutineDispatcher,
    private val fetch: suspend () -> AppConfig,
    private val clock: () -> Long,
    private val reuseMs: Long = REUSE_MS,
    private val onFetched: (AppConfig, sentAt: Long, receivedAt: Long) -> Unit = { _, _, _ -> },
) {
    private val mutex = Mutex()
    private var inFlight: Deferred<AppConfig>? = null
    private var started = 0L
    private var last: AppConfig? = null
    private var lastSeq = 0L
    private var lastAt = 0L

    companion object {
        /** Default 60s window. */
        const val REUSE_MS = 60_000L
    }

    suspend fun get(force: Boolean = false): AppConfig {
        // Create/reuse the owner under the SAME mutex, so no two callers can both see an absent/mismatched owner and start concurrent fetch() calls.
        val deferred = mutex.withLock {
            // A completed or failed owner is never shared, so a failed fetch is retried by the
            // next call.
            val cur = inFlight?.takeIf { it.isActive }
            when {
                // default re-entry → share the active in-flight fetch
                !force && cur != null -> cur
                // default + fresh cached result → reuse, no new fetch
                !force && last != null && clock() - lastAt < reuseMs -> return last!!

                // new owner (force always; default with no reusable result)
                else -> {
                    // Numbered under the mutex, so the sequence matches start order.
                    val mySeq = ++started
                    val d = scope.async(io) {
                        val sentAt = clock() // RTT: sample around the fetch
                        val cfg = fetch()
                        val receivedAt = clock()
                        val publish = mutex.withLock {
                            // Later-started requests win: if requests 1 and 2 overlap and 2
                            // publishes first (lastSeq=2), request 1 then fails 1 > 2 and is
                            // dropped.
                            if (mySeq > lastSeq) {
                                // The reuse window counts from the response: received at 10_000
                                // with 60_000 ms, it is reused until 69_999.
                                last = cfg; lastSeq = mySeq; lastAt = receivedAt; true
                            } else {
                                false
                            }
                        }
                        if (publish) onFetched(cfg, sentAt, receivedAt) // notify only for the published config
                        cfg
                    }
                    // With force, the replaced owner keeps running for its waiters.
                    inFlight = d
                    d
                }
            }
        }
        // Awaited outside the lock because publishing takes the same mutex.
        return deferred.await()
    }
}
