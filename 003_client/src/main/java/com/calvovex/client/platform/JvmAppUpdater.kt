/*
 * Sets up desktop in-app updates. Downloads are kept in an "update" folder under the cache
 * directory, using the given file extension, and the caller supplies the installer and an optional
 * inspector. Channels are tried with the URL channel first and the tunnel channel second, and both
 * read headers through the supplied function.
 */
package com.calvovex.client.platform

import com.calvovex.client.core.engine.TunnelDownloadChannel
import com.calvovex.client.core.update.ApkInspector
import com.calvovex.client.core.update.DownloadChannel
import com.calvovex.client.core.update.DownloadStorage
import com.calvovex.client.core.update.InstallPort
import com.calvovex.client.engine.net.ProxyEndpoint
import java.io.File

/** JVM 端应用内更新：下载存到 `<cacheDir>/update`，下载渠道为直连 + 隧道代理。 */
class JvmAppUpdater(
    cacheDir: String,
    override val installer: InstallPort,
    override val inspector: ApkInspector? = null,
    ext: String = "apk",
) : AppUpdater {
    override val mode = UpdateMode.InApp
    override val storage: DownloadStorage = FileDownloadStorage(File(cacheDir, "update"), ext)

    /** 依次为「直连 → 隧道」。 */
    override fun downloadChannels(
        tunnelProxy: () -> ProxyEndpoint?,
        headers: () -> Map<String, String>,
    ): List<DownloadChannel> = listOf(UrlDownloadChannel(headers), TunnelDownloadChannel(tunnelProxy, headers))
}
