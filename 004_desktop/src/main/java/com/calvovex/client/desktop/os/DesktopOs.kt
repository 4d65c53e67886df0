package com.calvovex.client.desktop.os

import com.calvovex.client.desktop.helper.HelperLink
import com.calvovex.client.desktop.helper.HelperSetup
import com.calvovex.client.desktop.helper.HelperState
import com.calvovex.client.desktop.os.linux.LinuxOs
import com.calvovex.client.desktop.os.mac.MacOs
import com.calvovex.client.desktop.os.windows.WindowsOs
import com.calvovex.client.desktop.runner.UserSystemProxy
import com.calvovex.client.desktop.sys.DesktopPaths
import com.calvovex.client.desktop.sys.HostOs
import com.calvovex.client.platform.AppDirs
import com.calvovex.client.platform.Autostart
import com.calvovex.client.platform.NetworkMonitor
import com.calvovex.client.platform.SecretBox

/** 一个 OS 的全部差异集合。 */
interface DesktopOs {

    /** 这台机的固定路径（由 [DesktopPaths.detect] 探测）。 */
    fun paths(): DesktopPaths = DesktopPaths.detect()

    /** helper 这端的控制端点。 */
    val helperEndpoint: String

    /** 把用户带到 helper 交互面。 */
    fun openHelper(endpoint: String): HelperLink

    /** 删除（卸载）helper，返回明细行（可为空）。 */
    fun uninstallHelper(setup: HelperSetup): List<String>

    /**
     * 弹 OS 自己的高权限确认框，装上并启动 helper 服务。[prompt] 即 OS 权限框文案。返回是否装好。
     */
    fun requestHelper(setup: HelperSetup, state: HelperState, prompt: String): Boolean

    /** 首次启动 helper（不弹 OS 高权限框）；默认不支持，返回 null。 */
    fun startHelper(setup: HelperSetup, state: HelperState): HelperState? = null

    /** 跨平台 keyring。 */
    fun secrets(dirs: com.calvovex.client.platform.AppDirs): SecretBox

    /** 网络状态监视。 */
    fun network(): NetworkMonitor

    /** 开机自启；不支持时为 null。 */
    fun autostart(launcher: String?, paths: DesktopPaths): Autostart?

    /** 用户级 runner 系统代理；不支持时为 null。 */
    fun userProxy(paths: DesktopPaths, dirs: AppDirs): UserSystemProxy?

    /** 桌面 OS 通知。默认 no-op（返回 false）。返回是否已 post。 */
    fun notify(title: String, body: String): Boolean = false

    /** 能点回 App 的 OS 通知。默认 no-op（返回 false）。 */
    fun postNotification(
        id: String,
        title: String,
        body: String,
        onClick: () -> Unit,
    ): Boolean = false

    /** 带 deeplink 的 OS 通知。默认回落到 [postNotification]。 */
    fun postNotification(
        id: String,
        title: String,
        body: String,
        deeplink: String?,
        onClick: () -> Unit,
    ): Boolean = postNotification(id, title, body, onClick)

    /** OS 省电/低电量时为 true。默认 false。 */
    fun isPowerSaving(): Boolean = false

    companion object {
        /**
         * Resolved once on first access, so calvovex.test must be set before then; later changes
         * are not seen.
         */
        val current: DesktopOs by lazy {
            // This when has no else branch, so every HostOs value must map to an implementation
            // here.
            val real = when (HostOs.current) {
                HostOs.MAC -> MacOs
                HostOs.LINUX -> LinuxOs
                HostOs.WINDOWS -> WindowsOs
            }
            // calvovex.test=true 时包一层 QuietDesktopOs，不触发 OS 高权限钩子。
            if (PrivilegedPrompt.testMode) QuietDesktopOs(real) else real
        }
    }
}
