package com.calvovex.client.desktop.os.linux

import com.calvovex.client.desktop.helper.HelperLink
import com.calvovex.client.desktop.helper.HelperSetup
import com.calvovex.client.desktop.helper.HelperState
import com.calvovex.client.desktop.os.DesktopOs
import com.calvovex.client.desktop.os.PrivilegedPrompt
import com.calvovex.client.desktop.os.UnixSocketLink
import com.calvovex.client.desktop.sys.DesktopPaths
import com.calvovex.client.desktop.sys.FileKeyStore
import com.calvovex.client.desktop.sys.KeyedSecretBox
import com.calvovex.client.desktop.sys.NetworkWatch
import com.calvovex.client.desktop.sys.runCommand
import com.calvovex.client.platform.AppDirs
import com.calvovex.client.platform.Autostart

/**
 * Linux 宿主（[DesktopOs]）：
 *  - [openHelper] → [UnixSocketLink]；
 *  - [secrets] → [KeyedSecretBox]，密钥存于 [SecretToolKeyStore]（底层 noBackup/keys 的 [FileKeyStore]）；
 *  - [network] → [NetworkWatch]，以 [defaultNetwork] 探默认网；
 *  - [uninstallHelper] → 抛 [UnsupportedOperationException]（Linux 上用包管理器卸载
 *    `apt remove calvovex`/`dnf remove calvovex`）；
 *  - [defaultNetwork] → 读 `/proc/net/route` 挑默认路由；
 *  - [autostart] → [XdgAutostart]；
 *  - [requestHelper] → `pkexec /usr/sbin/usermod -aG calvovex` / `pkexec systemctl enable --now` /
 *    `pkexec systemctl restart`；
 *  - [userProxy] → [GnomeProxy]；
 *  - [notify] → notify-send；
 *  - [postNotification] → [LinuxNotifications]（点击回调，不支持时返 false 降级）；
 *  - [paths] / [startHelper] / [isPowerSaving] 沿 [DesktopOs] 默认。
 */
object LinuxOs : DesktopOs {

    override val helperEndpoint: String = "/run/calvovex-helper.sock"

    override fun openHelper(endpoint: String): HelperLink = UnixSocketLink.open(endpoint)

    override fun secrets(dirs: AppDirs): com.calvovex.client.platform.SecretBox =
        KeyedSecretBox(SecretToolKeyStore(FileKeyStore(java.io.File(dirs.noBackup, "keys"))))

    override fun network(): com.calvovex.client.platform.NetworkMonitor =
        NetworkWatch(this::defaultNetwork)

    /**
     * This always throws, so callers get UnsupportedOperationException instead of a command list.
     */
    override fun uninstallHelper(setup: HelperSetup): List<String> =
        throw UnsupportedOperationException(
            "Linux 上用安装包卸（apt remove calvovex / dnf remove calvovex）"
        )

    /**
     * `/proc/net/route` 挑默认路由（目标与掩码全零、Flags 含 RTF_UP，取 metric 最低的）返 `<iface> <gw-hex>`。
     * 无默认路由或读取失败 → null。
     */
    fun defaultNetwork(): String? = runCatching {
        // The first line of the file is the column header, which drop(1) skips. Columns are split
        // on runs of whitespace.
        val rows = java.io.File("/proc/net/route").readLines()
            .drop(1)
            .map { l -> l.trim().split(Regex("\\s+")) }
        // For example, eth0 with metric 100 and wlan0 with metric 600, both up with zero
        // destination and mask, yield "eth0 " plus eth0's Gateway column unchanged. Unparsable
        // Flags count as 0 and are excluded; an unparsable metric ranks last.
        rows
            .filter { r ->
                // 列：Iface Destination Gateway Flags RefCnt Use Metric Mask MTU Window IRTT
                r.size >= 8 &&
                    r[1] == "00000000" &&                 // 默认路由目标
                    r[7] == "00000000" &&                 // 掩码全零
                    ((r[3].toIntOrNull(16) ?: 0) and 0x1) == 1 // Flags 含 RTF_UP（0x1）
            }
            .minByOrNull { it[6].toIntOrNull() ?: Int.MAX_VALUE } // 取 metric 最小
            ?.let { "${it[0]} ${it[2]}" }                        // "iface gw-hex"
    }.getOrNull()

    override fun autostart(launcher: String?, paths: DesktopPaths): Autostart =
        XdgAutostart(launcher = launcher)

    override fun userProxy(paths: DesktopPaths, dirs: AppDirs): com.calvovex.client.desktop.runner.UserSystemProxy =
        GnomeProxy(java.io.File(dirs.noBackup, "sysproxy-saved.json"))

    /**
     * The result of pkexec is ignored. The method returns true only if a fresh setup.state()
     * reports Ready afterwards.
     */
    override fun requestHelper(setup: HelperSetup, state: HelperState, prompt: String): Boolean {
        // 按状态分流：usermod 加组 / systemctl 启服务 / systemctl 重启（pkexec 弹 polkit 框）
        val user = System.getProperty("user.name")
        // Each state maps to one pkexec call for the current user.name, with up to 300 s to
        // answer. Any other state prompts nothing but still reaches the check below.
        when (state) {
            is HelperState.Forbidden ->
                PrivilegedPrompt.pkexec("把用户加进 calvovex 组", listOf("/usr/sbin/usermod", "-aG", "calvovex", user), timeoutSec = 300L)
            is HelperState.NotRunning ->
                PrivilegedPrompt.pkexec("起后台服务", listOf("/bin/systemctl", "enable", "--now", "calvovex-helper.service"), timeoutSec = 300L)
            // 版本过旧：重启服务
            is HelperState.Outdated ->
                PrivilegedPrompt.pkexec("重启后台服务", listOf("/bin/systemctl", "restart", "calvovex-helper.service"), timeoutSec = 300L)
            else -> Unit
        }
        // 请求后重新检查状态
        return setup.state() is HelperState.Ready
    }

    /**
     * Returns true only when notify-send, run with a 5 s timeout, exits with 0.
     */
    override fun notify(title: String, body: String): Boolean =
        // `--icon=calvovex` 让通报带品牌图标
        runCommand(arrayOf("notify-send", "--app-name=CalvoVex", "--icon=calvovex", title, body), timeoutSec = 5L).first == 0

    override fun postNotification(id: String, title: String, body: String, onClick: () -> Unit): Boolean = notifications.post(id, title, body, onClick)

    override fun postNotification(id: String, title: String, body: String, deeplink: String?, onClick: () -> Unit): Boolean =
        super.postNotification(id, title, body, deeplink, onClick)

    // 同 id 等点击的常驻 notify-send 进程 + 服务端 id 缓存。
    private val notifications = LinuxNotifications()

    override fun paths(): DesktopPaths = super.paths()

    override fun startHelper(setup: HelperSetup, state: HelperState): HelperState? = super.startHelper(setup, state)

    override fun isPowerSaving(): Boolean = super.isPowerSaving()
}
