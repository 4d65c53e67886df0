/*
 * Tunnel permission counts as granted when the helper setup state is HelperState.Ready, checked on
 * Dispatchers.IO; a request delegates to host.helperRequest and returns its result.
 */
package com.calvovex.client.desktop

import com.calvovex.client.desktop.helper.HelperState
import com.calvovex.client.platform.TunnelPermission
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Десктоп-туннель: разрешение = готовность привилегированного helper-а (HelperState.Ready). */
class DesktopHostTunnel(private val host: DesktopHost) : TunnelPermission {
    override suspend fun isGranted(): Boolean =
        withContext(Dispatchers.IO) { host.core.setup.state() is HelperState.Ready }
    override suspend fun request(): Boolean = host.helperRequest.request()
}
