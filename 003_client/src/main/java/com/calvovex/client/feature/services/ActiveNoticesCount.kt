/*
 * Publishes the number of notices in the app config into produced Compose state.
 */
package com.calvovex.client.feature.services

import androidx.compose.runtime.ProduceStateScope

import com.calvovex.client.AppGraph

internal suspend fun ProduceStateScope<Int>.activeNoticesCount(
    failedAt: Long?,
    graph: AppGraph,
) {
    if (failedAt == null) return
    // If the config fetch fails, the count becomes 0 instead of throwing.
    value = runCatching { graph.api.appConfig().notices.size }.getOrDefault(0)
}
