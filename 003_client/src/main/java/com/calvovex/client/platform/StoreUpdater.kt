/*
 * Singleton used as PlatformHost's default updater: it reports UpdateMode.Store and supplies no
 * download storage, package inspector or installer, each being null.
 */
package com.calvovex.client.platform

import com.calvovex.client.core.update.ApkInspector
import com.calvovex.client.core.update.DownloadStorage
import com.calvovex.client.core.update.InstallPort

/**
 * 商店分发的更新：不下载、不检查安装包、不安装。
 */
object StoreUpdater : AppUpdater {
    override val mode = UpdateMode.Store
    override val storage: DownloadStorage? = null
    override val inspector: ApkInspector? = null
    override val installer: InstallPort? = null
}
