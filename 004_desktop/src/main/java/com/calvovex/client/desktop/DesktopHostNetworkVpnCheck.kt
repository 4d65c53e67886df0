package com.calvovex.client.desktop

import com.calvovex.client.desktop.diag.DesktopNetProbe

/** «Другой VPN активен?» — делегирует в [DesktopNetProbe.otherVpnActive]. */
internal class DesktopHostNetworkVpnCheck(private val probe: DesktopNetProbe) : () -> Boolean {
    /**
     * Asks the probe afresh on every call.
     */
    override fun invoke(): Boolean = probe.otherVpnActive()
}
