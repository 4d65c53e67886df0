package com.calvovex.client

import com.calvovex.client.core.engine.ConnectTarget
import kotlinx.coroutines.delay

/**
 * Record whether ANOTHER tunnel was up at the instant we connect.
 * Re-check shortly after to catch another VPN that started moments later. When not connected, clear it.
 */
internal suspend fun AppGraph.updateOtherVpnAtConnect(connected: Pair<ConnectTarget, Long>?) {
    if (connected == null) {
        otherVpnAtConnect.value = false
        return
    }
    otherVpnAtConnect.value = otherVpnNow()
    // The second sample, taken 1.5 s later, overwrites the first and catches a VPN started in that
    // window.
    delay(1500)
    otherVpnAtConnect.value = otherVpnNow()
}
