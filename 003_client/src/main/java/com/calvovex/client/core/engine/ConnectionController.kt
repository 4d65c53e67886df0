package com.calvovex.client.core.engine

import kotlinx.coroutines.withTimeoutOrNull

// Cache-first: пригодный кэш раньше сети; нет пригодного кэша → сеть за budgetMs; сеть не ответила → любой кэш.
suspend fun <T> cacheFirst(
    saved: T?,
    savedUsable: Boolean,
    budgetMs: Long,
    useSaved: (T) -> T,
    usedSaved: () -> Unit,
    siteDown: () -> Exception,
    fetch: suspend () -> T?,
): T {
    if (saved != null && savedUsable) {
        usedSaved(); return useSaved(saved)
    }
    // A timeout gives null, like a null fetch, so both fall back to any saved value before
    // failing.
    val fresh = withTimeoutOrNull(budgetMs) { fetch() }
    if (fresh != null) return fresh
    // A saved value that is not usable is returned as is, without passing through useSaved.
    if (saved != null) {
        usedSaved(); return saved // невалидный/проблемный кэш — показать хоть что-то
    }
    throw siteDown() // нет кэша и сети — domain-сообщение (не raw timeout)
}
