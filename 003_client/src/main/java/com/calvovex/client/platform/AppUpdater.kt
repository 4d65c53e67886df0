package com.calvovex.client.platform

import com.calvovex.client.core.update.ApkInspector
import com.calvovex.client.core.update.DownloadChannel
import com.calvovex.client.core.update.DownloadStorage
import com.calvovex.client.core.update.InstallPort
import com.calvovex.client.engine.net.ProxyEndpoint

/**
 * The host's self-update capabilities, bundled: the update [mode], and the optional storage,
 * inspector and installer, each null where the platform doesn't provide it.
 */
interface AppUpdater {
    /** The platform's update routing — see [UpdateMode]. */
    val mode: UpdateMode

    /** Store to download the update into; null when not available. */
    val storage: DownloadStorage?

    /** APK inspector for downloaded updates; null when not available. */
    val inspector: ApkInspector?

    /** Install entry; null when not available. */
    val installer: InstallPort?

    /** The download channels to try; default empty. */
    fun downloadChannels(tunnelProxy: () -> ProxyEndpoint?, headers: () -> Map<String, String>): List<DownloadChannel> = emptyList()
}
