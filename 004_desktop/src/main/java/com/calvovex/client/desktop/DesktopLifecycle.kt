/*
 * Reports the desktop lifecycle. Foreground starts as true and changes only when code writes
 * foregroundState, the app keeps running after its window closes, and power saving is asked from
 * the OS on every call.
 */
package com.calvovex.client.desktop

import com.calvovex.client.desktop.os.DesktopOs
import com.calvovex.client.platform.AppLifecycle
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 桌面端的生命周期：默认视为在前台，关掉窗口也继续运行；省电状态取自 [DesktopOs]。
 */
class DesktopLifecycle(
    private val os: DesktopOs,
) : AppLifecycle {
    val foregroundState = MutableStateFlow(true)
    override val foreground: StateFlow<Boolean> = foregroundState.asStateFlow()
    override val keepsRunningWhenClosed: Boolean = true
    override fun isPowerSaving(): Boolean = os.isPowerSaving()
}
