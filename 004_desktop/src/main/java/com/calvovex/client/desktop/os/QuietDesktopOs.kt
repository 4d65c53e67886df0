/*
 * Wraps a real DesktopOs for test runs. Helper install, start and uninstall, autostart and
 * notifications only log a line and return a fixed result: helper requests are declined (false),
 * helper start gives no new state (null), uninstall returns no messages, and notifications report
 * success. Path lookup, the helper endpoint and connection, network monitoring and power-saving
 * checks go straight to the wrapped instance. Secrets stay real and persist on disk, so stored
 * values survive between runs.
 */
package com.calvovex.client.desktop.os

import com.calvovex.client.desktop.helper.HelperLink
import com.calvovex.client.desktop.helper.HelperSetup
import com.calvovex.client.desktop.helper.HelperState
import com.calvovex.client.desktop.runner.UserSystemProxy
import com.calvovex.client.desktop.sys.DesktopPaths
import com.calvovex.client.desktop.sys.FileKeyStore
import com.calvovex.client.desktop.sys.KeyedSecretBox
import com.calvovex.client.platform.AppDirs
import com.calvovex.client.platform.Autostart
import com.calvovex.client.platform.NetworkMonitor
import com.calvovex.client.platform.SecretBox
import java.io.File

/**
 * 测试用的 DesktopOs 外壳：把会弹系统框的交互 —— helper 装/修/起/卸、开机启动、系统通知 —— 折成日志不动作。
 * paths/helperEndpoint/openHelper/network/isPowerSaving 委托给真实实现；用户系统代理不提供（返回 null）。
 * `secrets` 用 KeyedSecretBox，钥匙存在 noBackup 目录下的 keys 文件里。
 */
class QuietDesktopOs(
    private val real: DesktopOs,
    private val log: (String) -> Unit = { System.err.println("CalvoVex（测试）：$it") },
) : DesktopOs {
    override fun requestHelper(setup: HelperSetup, state: HelperState, prompt: String): Boolean {
        log("要装 / 修 helper（$state），测试里不弹系统授权框")
        // False tells the caller that nothing was installed or repaired.
        return false
    }
    override fun startHelper(setup: HelperSetup, state: HelperState): HelperState? {
        log("要起 helper 的服务（$state），测试里不做")
        // Null means the caller gets no new helper state to act on.
        return null
    }
    override fun uninstallHelper(setup: HelperSetup): List<String> {
        log("要卸 helper，测试里不做")
        return emptyList()
    }
    // Each call builds a fresh store and box, all pointing at the same keys file under
    // dirs.noBackup.
    override fun secrets(dirs: AppDirs): SecretBox = KeyedSecretBox(FileKeyStore(java.io.File(dirs.noBackup, "keys")))
    override fun autostart(launcher: String?, paths: DesktopPaths): Autostart {
        return object : Autostart {
            // 开机启动只记在内存里
            @Volatile
            private var on = false
            override suspend fun isEnabled() = on
            override suspend fun setEnabled(enabled: Boolean): Boolean {
                log("开机启动 → $enabled（测试里只记在内存里）")
                on = enabled
                // Always reports success, even though nothing outside memory changed.
                return true
            }
        }
    }
    // Null means callers must treat a user-level system proxy as unavailable.
    override fun userProxy(paths: DesktopPaths, dirs: AppDirs): UserSystemProxy? = null
    override fun notify(title: String, body: String): Boolean {
        log("系统通知（没发）$title：$body")
        // Returning true makes callers act as if the notification was shown.
        return true
    }
    override fun postNotification(id: String, title: String, body: String, onClick: () -> Unit): Boolean {
        log("系统通知（没发，$id）$title：$body")
        // onClick is never invoked, because nothing is actually posted.
        return true
    }
    override fun postNotification(id: String, title: String, body: String, deeplink: String?, onClick: () -> Unit): Boolean =
        postNotification(id, title, body, onClick)
    override fun paths(): DesktopPaths = real.paths()
    override val helperEndpoint: String get() = real.helperEndpoint
    override fun openHelper(endpoint: String): HelperLink = real.openHelper(endpoint)
    override fun network(): com.calvovex.client.platform.NetworkMonitor = real.network()
    override fun isPowerSaving(): Boolean = real.isPowerSaving()
}
