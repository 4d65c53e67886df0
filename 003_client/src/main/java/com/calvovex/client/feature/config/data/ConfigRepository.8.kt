package com.calvovex.client.feature.config.data

import com.calvovex.client.core.util.Time
import com.calvovex.client.importer.subscription.FetchFailure
import com.calvovex.client.importer.subscription.FetchOutcome
import com.calvovex.client.importer.subscription.SubscriptionRetry
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ConfigRepository {

    private val fetcher = SubscriptionFetcher()
    private val mutex = Mutex()

    private val _subs = MutableStateFlow<List<SubRecord>>(emptyList())
    private val _loaded = MutableStateFlow(false)
    private val _refreshing = MutableStateFlow<Set<String>>(emptySet())

    /** 刷新单个订阅；失败时返回错误描述，否则返回 null。 */
    suspend fun refresh(subId: String): String? {
        val sub = sub(subId) ?: return null
        // An unknown id returns null, the same result as a success.
        if (subId in _refreshing.value) return null
        // A second call for the same id while one is running returns null without fetching.
        _refreshing.value = _refreshing.value + subId
        try {
            // The fetch runs outside the mutex, so other list updates are not held up by network
            // time.
            val outcome: FetchOutcome = fetcher.fetch(sub.url)
            return mutex.withLock {
                val now = Time.nowMs()
                // Re-read under the lock, because the subscription may have been removed during
                // the fetch.
                val cur = sub(subId) ?: return@withLock null
                when (outcome) {
                    is FetchOutcome.Success -> {
                        val updated = applySuccess(cur, outcome, now)
                        _subs.value = _subs.value.map { if (it.id == subId) updated else it }
                        saveSubs()
                        saveNodes()
                        null
                    }
                    is FetchOutcome.Failure -> {
                        val failures = cur.failures + 1
                        val retry = if (outcome.retryable) {
                            // A null delay schedules no retry. Otherwise minutes become
                            // milliseconds: 5 gives now + 300_000.
                            SubscriptionRetry.nextDelayMinutes(failures)?.let { now + it * 60_000L }
                        } else null
                        _subs.value = _subs.value.map {
                            if (it.id != subId) it else it.copy(
                                lastAttemptAt = now,
                                lastError = outcome.message,
                                lastHttpStatus = outcome.httpStatus,
                                certificateFailure = outcome.kind == FetchFailure.CERTIFICATE,
                                failures = failures,
                                nextRetryAt = retry,
                            )
                        }
                        saveSubs()
                        outcome.message
                    }
                }
            }
        } finally {
            // This runs on exceptions and cancellation too, so the id never stays marked as
            // refreshing.
            _refreshing.value = _refreshing.value - subId
        }
    }

    /** 到期检查：失败退避到期 / 常规间隔到期。 */
    private suspend fun updateDue() {
        if (!_loaded.value) return
        val now = Time.nowMs()
        val due = _subs.value.filter { sub ->
            if (sub.autoStopped) return@filter false
            val retryDue = sub.nextRetryAt?.let { now >= it } ?: false
            val intervalDue = sub.intervalHours?.let { hours ->
                (now - (sub.lastAttemptAt ?: 0L)) >= hours * 3_600_000L
            } ?: false
            retryDue || intervalDue
        }
        // Refreshes run one after another, and any error messages they return are dropped.
        for (sub in due) refresh(sub.id)
    }

}
