/*
 * Exposes the persisted desktop connect mode as a StateFlow. On set, it stores the new mode,
 * pushes the rebuilt core options through apply, then republishes the stored mode.
 */
package com.calvovex.client.desktop

import com.calvovex.client.desktop.runner.DesktopCoreOptions
import com.calvovex.client.desktop.runner.DesktopMode
import com.calvovex.client.platform.ConnectMode
import com.calvovex.client.platform.ConnectModeSetting
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 连接方式（TUN｜系统代理）落到桌面核心选项，持久化在 [DesktopSettings]。
 */
class DesktopConnectMode(
    private val settings: DesktopSettings,
    private val apply: (DesktopCoreOptions) -> Unit,
) : ConnectModeSetting {
    /**
     * Starts from the saved mode.
     */
    private val state = MutableStateFlow(settings.mode.toConnectMode())
    override val mode: StateFlow<ConnectMode> = state.asStateFlow()

    override fun set(mode: ConnectMode) {
        // Any mode other than SystemProxy is stored as TUN.
        settings.mode = if (mode == ConnectMode.SystemProxy) DesktopMode.SYSTEM_PROXY else DesktopMode.TUN
        apply(settings.coreOptions())
        state.value = settings.mode.toConnectMode()
    }

    /**
     * Every desktop mode except SYSTEM_PROXY, LOCAL_PORT included, reads back as Tun.
     */
    private fun DesktopMode.toConnectMode() =
        if (this == DesktopMode.SYSTEM_PROXY) ConnectMode.SystemProxy else ConnectMode.Tun
}
