/*
 * Writes the autostart setting and then reads it back on the IO dispatcher, so the switch shows
 * the platform's real state rather than the value that was requested.
 */
package com.calvovex.client.feature.me

import androidx.compose.runtime.MutableState
import com.calvovex.client.core.nav.AppNav
import com.calvovex.client.platform.Autostart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 开机自启开关：写入后回读真值，回读为 null 时恢复为 before；写入失败时提示。 */
internal suspend fun setAutostart(
    before: Boolean?,
    nav: AppNav,
    autostartFailed: String,
    a: Autostart,
    on: Boolean,
    autostartOn: MutableState<Boolean?>,
) {
    val ok = withContext(Dispatchers.IO) { setAutostartOk(a, on) }
    // The read-back runs even after a failed write.
    autostartOn.value = withContext(Dispatchers.IO) { autostartEnabledOrNull(a) } ?: before
    if (!ok) nav.snack(autostartFailed)
}
