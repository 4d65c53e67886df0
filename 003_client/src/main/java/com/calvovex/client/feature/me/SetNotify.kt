/*
 * Sends the three notification switches to the server. On success, it passes the server's returned
 * copy to the app graph and the page state.
 */
package com.calvovex.client.feature.me

import androidx.compose.runtime.MutableState
import com.calvovex.client.AppGraph
import com.calvovex.client.core.api.ApiException
import com.calvovex.client.core.api.contract.NotificationSettings
import com.calvovex.client.core.api.contract.NotificationSettingsUpdate
import com.calvovex.client.core.nav.AppNav

/** 到期提醒/流量低/工单回复开关：保存成功用返回值覆盖，失败回滚到 before 并提示。 */
internal suspend fun setNotify(
    graph: AppGraph,
    n: NotificationSettings,
    before: NotificationSettings,
    nav: AppNav,
    saveFailed: String,
    notify: MutableState<NotificationSettings?>,
) {
    try {
        // Only these three flags from n are sent.
        val cfg = graph.api.updateNotificationSettings(
            NotificationSettingsUpdate(n.expiryReminder, n.trafficLow, n.ticketReply),
        )
        graph.notifySettingsChanged(cfg)
        // This stores the server's returned settings rather than n, so the page shows any value
        // the server changed.
        notify.value = cfg
    } catch (e: ApiException) {
        notify.value = before
        nav.snack(saveFailed)
    }
}
