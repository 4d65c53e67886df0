/*
 * Deletes a device through the API, refreshes the session, shows the kicked message and bumps the
 * reload counter; an ApiException shows its message instead.
 */
package com.calvovex.client.feature.me

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.calvovex.client.AppGraph
import com.calvovex.client.core.api.ApiException
import com.calvovex.client.core.nav.AppNav

internal suspend fun deleteDeviceAndReload(
    graph: AppGraph,
    d: DeviceRowUi,
    nav: AppNav,
    kicked: String,
    reload: MutableIntState,
    kick: MutableState<DeviceRowUi?>,
) {
    try {
        graph.api.deleteDevice(d.id)
        graph.session.refreshMe()
        nav.snack(kicked)
        reload.value += 1
    } catch (e: ApiException) {
        nav.snack(e.message)
    }
    // Runs after success or an ApiException, so the pending kick target is cleared in both cases.
    kick.value = null
}
