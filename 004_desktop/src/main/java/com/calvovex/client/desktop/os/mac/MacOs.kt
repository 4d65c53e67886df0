/*
 * Supplies the macOS versions of the desktop OS hooks: installing the helper and opening its unix
 * socket, keychain-backed secrets, a network monitor fed by the default route, and a launch agent
 * for autostart. The power-saving check and notifications call system tools through runCommand
 * with short timeouts, and the power result is cached in two volatile fields.
 */
package com.calvovex.client.desktop.os.mac

import com.calvovex.client.desktop.helper.HelperSetup
import com.calvovex.client.desktop.helper.HelperState
import com.calvovex.client.desktop.helper.InstallResult
import com.calvovex.client.desktop.os.DesktopOs
import com.calvovex.client.desktop.os.UnixSocketLink
import com.calvovex.client.desktop.runner.UserSystemProxy
import com.calvovex.client.desktop.sys.DesktopPaths
import com.calvovex.client.desktop.sys.KeyedSecretBox
import com.calvovex.client.desktop.sys.NetworkWatch
import com.calvovex.client.desktop.sys.runCommand
import com.calvovex.client.platform.AppDirs
import com.calvovex.client.platform.Autostart
import com.calvovex.client.platform.NetworkMonitor

/** macOS 单例。helper 通信走 unix socket。 */
internal object MacOs : DesktopOs {

    override val helperEndpoint = "/var/run/calvovex-helper.sock"

    override fun openHelper(endpoint: String) = UnixSocketLink.open(endpoint)

    /**
     * The result is true only when install reports Installed, and every other result gives false;
     * the state argument is not read.
     */
    override fun requestHelper(setup: HelperSetup, state: HelperState, prompt: String) = setup.install(prompt) is InstallResult.Installed

    override fun uninstallHelper(setup: HelperSetup) = setup.uninstall()

    override fun secrets(dirs: AppDirs) = KeyedSecretBox(MacKeychain())

    /**
     * Passes defaultNetwork to the watcher as a lambda rather than as an already computed value.
     */
    override fun network(): NetworkMonitor = NetworkWatch({ defaultNetwork() })

    // 默认路由那条网卡（挑选规则见 pickMacDefault）；netstat 失败返回 null。
    fun defaultNetwork(): String? {
        // runCommand returns the exit code and the output as a pair, and the 3-second timeout
        // limits how long a stuck netstat can block.
        val (c, out) = runCommand(arrayOf("/usr/sbin/netstat", "-rn", "-f", "inet"), timeoutSec = 3)
        if (c != 0) return null
        return pickMacDefault(out)
    }

    override fun autostart(launcher: String?, paths: DesktopPaths): Autostart = MacLaunchAgent(launcher)

    // macOS 不提供用户态系统代理。
    override fun userProxy(paths: DesktopPaths, dirs: AppDirs): UserSystemProxy? = null

    // ~60s 缓存，省子进程
    @Volatile private var power = false
    /**
     * Because this starts at 0, the first call always runs pmset.
     */
    @Volatile private var powerAt = 0L

    override fun isPowerSaving(): Boolean {
        val now = System.currentTimeMillis()
        // A call at t and another at t+30s share one pmset result, and a call after t+60s runs
        // pmset again. powerAt is set before the command runs, so other callers in the window read
        // the old value.
        if (now - powerAt > 60_000) {
            powerAt = now
            // The exit code is ignored, so output without a "lowpowermode 1" line leaves power
            // false.
            val (_, out) = runCommand(arrayOf("/usr/bin/pmset", "-g"), timeoutSec = 3)
            // "lowpowermode 1" = 省电开
            power = out.lineSequence().any { val f = it.trim().split(Regex("\\s+")); f.size >= 2 && f[0] == "lowpowermode" && f[1] == "1" }
        }
        return power
    }

    // osascript 不走 shell，只需 AppleScript 字符串转义（"\" 与 "），安全注入标题/内容
    private fun notifyQ(s: String) = "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\""
    override fun notify(title: String, body: String): Boolean {
        val script = "display notification ${notifyQ(body)} with title ${notifyQ(title)}"
        // Returns true only when osascript exits with 0. For example, notifyQ turns a"b into
        // "a\"b".
        return runCommand(arrayOf("/usr/bin/osascript", "-e", script), timeoutSec = 5).first == 0
    }
}
