package com.calvovex.client.desktop.os.windows

import com.calvovex.client.desktop.helper.HelperLink
import com.calvovex.client.desktop.helper.HelperSetup
import com.calvovex.client.desktop.helper.HelperState
import com.calvovex.client.desktop.os.DesktopOs
import com.calvovex.client.desktop.os.PrivilegedPrompt
import com.calvovex.client.desktop.runner.UserSystemProxy
import com.calvovex.client.desktop.sys.DesktopPaths
import com.calvovex.client.desktop.sys.FileKeyStore
import com.calvovex.client.desktop.sys.KeyStore
import com.calvovex.client.desktop.sys.KeyedSecretBox
import com.calvovex.client.desktop.sys.NetworkWatch
import com.calvovex.client.desktop.sys.runCommand
import com.calvovex.client.platform.AppDirs
import com.calvovex.client.platform.Autostart
import com.calvovex.client.platform.NetworkMonitor
import com.calvovex.client.platform.SecretBox
import java.io.File

/**
 * Windows 平台实现（[DesktopOs] 的 Windows 落子）。
 *
 * ### 分发形态
 * `helper/{calvovex-helper.exe, sing-box.exe}` + `rulesets/`，与 `jpackage.app-path` 所在目录同级。
 *
 * ### helper IPC 是 Windows 命名管道（[WinPipe]）
 * [openHelper] 是 [HelperLink] 这一契约的 Windows 实现。
 *
 * ### 网络
 * 有 helper 就走 [WinNetwork]，否则用 [NetworkWatch] 轮询 Java 探测。
 */
object WindowsOs : DesktopOs {

    // ---- 缓存：每进程不变的结果 ----

    private val cachedPaths: DesktopPaths by lazy {
        val installDir = System.getProperty("jpackage.app-path")
            ?.takeIf { it.isNotBlank() }?.let(::File)
        // The install-dir layout is used only under jpackage and when calvovex.helper.dir is
        // unset; that property forces DesktopPaths.detect().
        if (installDir != null && System.getProperty("calvovex.helper.dir").isNullOrBlank()) {
            // app-path is the launcher file, so its parent is the bundle directory holding helper/
            // and rulesets/.
            val bundle = installDir.absoluteFile.parentFile   // AppDir
            val helperDir = File(bundle, "helper")
            DesktopPaths(
                singBox = File(helperDir, "sing-box.exe"),
                helper = File(helperDir, "calvovex-helper.exe").takeIf { it.isFile },
                ruleSetDir = (System.getProperty("calvovex.rulesets.dir")
                    ?.takeIf { it.isNotBlank() }?.let(::File)
                    ?: File(bundle, "rulesets")).takeIf { it.isDirectory },
                dataDir = DesktopPaths.dataDir(),
            )
        } else {
            DesktopPaths.detect()
        }
    }

    /**
     * Resolved once per process; later property changes are not seen, but cli() still re-checks
     * that the helper file exists on each call.
     */
    override fun paths(): DesktopPaths = cachedPaths

    /** Windows helper 的 CLI（helper/calvovex-helper.exe）；文件不存在则为 null。 */
    private fun cli(paths: DesktopPaths = paths()): WinHelperCli? =
        paths.helper?.takeIf { it.isFile }?.let(::WinHelperCli)

    // ---- helper 配端点（HelperLink）：原生命名管道 ----

    override val helperEndpoint: String = """\\.\pipe\nodemach-helper"""

    override fun openHelper(endpoint: String): HelperLink =
        WinPipe.open(endpoint)

    // ---- 装 / 修后台服务：Windows 管点「管理员确认」 ----

    /** Windows 服务名（calvovex-helper 装成 Windows 服务时用的名）。 */
    const val SERVICE_NAME = "CalvoVexHelper"

    override fun requestHelper(setup: HelperSetup, state: HelperState, prompt: String): Boolean {
        // 已健康：直接通过。
        if (state is HelperState.Ready) return true
        // 装过但没起：先直接 `sc start` 拉起。
        if (state is HelperState.NotRunning && startHelper(setup, state) is HelperState.Ready) return true
        // 没装 / 起不来 → 经 UAC 跑 `calvovex-helper repair`。
        val exe = cli()?.exe ?: return false
        val (code, out) = PrivilegedPrompt.windowsRepair("装 / 修后台服务（$state）", exe.path, 300)
        if (code != 0) {
            val why = when (code) {
                3 -> "在 UAC 框里点了「否」"
                else -> out.lines().lastOrNull { it.isNotBlank() } ?: ""
            }
            System.err.println("CalvoVex: calvovex-helper repair 退出码 $code：$why")
            // A failed or declined repair still counts as success if the helper turns out to be
            // Ready anyway.
            return setup.state() is HelperState.Ready
        }
        // 轮询等 helper 就绪。
        return waitUntilUp(setup, 15_000) is HelperState.Ready
    }

    /**
     * 直接 `sc start CalvoVexHelper` 拉起。服务已在跑时 `sc start` 退 1056，当作成功。
     */
    override fun startHelper(setup: HelperSetup, state: HelperState): HelperState? {
        if (state !is HelperState.NotRunning) return null
        // The absolute System32 path keeps sc.exe from being resolved through PATH.
        val (code, out) = runCommand(arrayOf(systemExe("sc.exe"), "start", SERVICE_NAME), timeoutSec = 20)
        // 1056 = 服务已在运行，当作成功；
        if (code != 0 && code != 1056) {
            System.err.println(
                "CalvoVex: sc start $SERVICE_NAME 退出码 $code：${out.lines().lastOrNull { it.isNotBlank() } ?: ""}",
            )
            // Re-reads the state instead of returning the caller's stale one.
            return setup.state()   // 起不来 → 返当前状态
        }
        return waitUntilUp(setup, 10_000)
    }

    /** 轮询直到不再是 NotRunning 或超时，返最后状态。 */
    private fun waitUntilUp(setup: HelperSetup, ms: Long): HelperState {
        val deadline = System.currentTimeMillis() + ms
        while (true) {
            val st = setup.state()
            // Stops on any state other than NotRunning, so Ready, failed or missing states end the
            // wait at once; the deadline is checked after the first read, so a timeout still
            // returns a fresh state, which is NotRunning.
            if (st !is HelperState.NotRunning || System.currentTimeMillis() > deadline) return st
            Thread.sleep(300)
        }
    }

    /** Windows 的卸载随主程序，不由本端代删。 */
    override fun uninstallHelper(setup: HelperSetup): List<String> =
        throw UnsupportedOperationException("Windows 上在「设置 → 应用」里卸载 CalvoVex，后台服务会一起卸掉")

    // ---- 秘密加密：有 helper 就用 DPAPI 钥存，否则降文件钥存 ----

    override fun secrets(dirs: AppDirs): SecretBox {
        val keysFile = File(dirs.noBackup, "keys")
        val c = cli()
        // Both stores share the same keys file; the choice depends only on whether the helper
        // executable exists right now.
        val store: KeyStore = if (c != null) DpapiKeyStore(keysFile, c) else FileKeyStore(keysFile)
        return KeyedSecretBox(store)
    }

    // ---- 网络：有 helper 走 WinNetwork，否则轮询 Java 探测 ----

    override fun network(): NetworkMonitor {
        val c = cli()
        return if (c != null) WinNetwork(c) else NetworkWatch({ WinNetwork.javaProbe() })
    }

    /**
     * 开机自启：走 [WinAutostart]。
     */
    override fun autostart(launcher: String?, paths: DesktopPaths): Autostart =
        WinAutostart(launcher = launcher, cli = cli(paths))

    /**
     * 本人代理：走 [WinUserProxy]（带 helper CLI，可为 null）。
     */
    override fun userProxy(paths: DesktopPaths, dirs: AppDirs): UserSystemProxy =
        WinUserProxy(cli(paths))

    /** Windows toast 通知：走 [WinToast]。 */
    override fun postNotification(id: String, title: String, body: String, deeplink: String?, onClick: () -> Unit): Boolean =
        WinToast.post(id, title, body, deeplink, launcher = System.getProperty("jpackage.app-path"))

    /**
     * If SystemRoot is unset or blank, C:\Windows is assumed.
     */
    private fun systemExe(name: String): String =
        "${System.getenv("SystemRoot")?.takeIf { it.isNotBlank() } ?: """C:\Windows"""}\\System32\\$name"
}
