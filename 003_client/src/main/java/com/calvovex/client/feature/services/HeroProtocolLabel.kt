/*
 * Resolves the hero service's protocol label, preferring a cached profile over a fetch whose
 * failure yields null.
 */
package com.calvovex.client.feature.services

import androidx.compose.runtime.ProduceStateScope

import com.calvovex.client.AppGraph
import com.calvovex.client.core.model.protocolLabel

internal suspend fun ProduceStateScope<String?>.heroProtocolLabel(
    heroServiceId: String?,
    graph: AppGraph,
) {
    if (heroServiceId == null) {
        value = null
        return
    }
    val profile = graph.services.cachedProfile(heroServiceId)
        ?: runCatching { graph.services.profile(heroServiceId) }.getOrNull()
    // Only a profile with exactly one transport gets a label.
    value = profile?.transports?.singleOrNull()?.let { protocolLabel(it.outbound) }
}
