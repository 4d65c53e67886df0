package com.calvovex.client.platform

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * 网络可达 + 链路切换的跨端面。
 *
 *  - [online]      当前是否有网（热 StateFlow）。
 *  - [switches]    链路切换事件。
 *  - [networkId]   当前网络的标识。
 */
interface NetworkMonitor {
    val online: StateFlow<Boolean>
    /**
     * Unlike online, a SharedFlow may keep no current value, so collectors can miss earlier
     * switches.
     */
    val switches: SharedFlow<Long>
    val networkId: String

    /** 当前实时在线。 */
    fun currentOnline(): Boolean

    /** 有非本应用的 VPN 在跑；默认 false。 */
    fun otherVpnActive(): Boolean = false
}
