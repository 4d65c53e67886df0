/*
 * Loads notification settings from the API into the graph and a Compose state.
 */
package com.calvovex.client.feature.me

import androidx.compose.runtime.MutableState

import com.calvovex.client.AppGraph
import com.calvovex.client.core.api.contract.NotificationSettings

internal suspend fun refreshNotifySettings(
    graph: AppGraph,
    state: MutableState<NotificationSettings?>,
) {
    val loaded = runCatching { graph.api.notificationSettings() }.getOrNull()

    // Only a successful load notifies the graph; a failed load still sets the state to null.
    loaded?.let(graph::notifySettingsChanged)
    state.value = loaded
}
