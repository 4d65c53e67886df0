package com.calvovex.client.diagnostics.collect

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/** Grace before an online but unvalidated network counts as [PhysicalNetworks.usable]. */
internal const val VALIDATION_GRACE_MS = 10_000L

/**
 * Default quiet window after the last [changes] epoch before [networkReconnects] forwards it.
 */
internal const val NETWORK_SETTLE_MS = 1_500L

/**
 * Network-change reconnect epochs, one per settled burst: [changes] is [debounce]d by [settleMs],
 * and each settled epoch is forwarded only once [usable] is true. Output epochs are the last change
 * of each burst.
 */
internal fun networkReconnects(
    changes: Flow<Long>,
    usable: StateFlow<Boolean>,
    settleMs: Long = NETWORK_SETTLE_MS,
): Flow<Long> = changes.debounce(settleMs).map { it.also { usable.first { usable -> usable } } }
