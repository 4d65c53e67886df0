/*
 * Assembles the desktop PlatformHost from a DesktopOs. Data paths come first, then desktop
 * settings and the core. Build and device identity are read from JVM system properties, the
 * environment and Linux DMI files. The OS services follow, and last the updater, background
 * checks, connect mode and helper request. The core's launcher and runner state feed netProbe,
 * which backs the VPN check wrapped around the OS network. Settings changes flow back into
 * core.options through DesktopConnectMode.
 */
package com.calvovex.client.desktop

import com.calvovex.client.desktop.diag.DesktopNetProbe
import com.calvovex.client.desktop.diag.withOtherVpn
import com.calvovex.client.desktop.helper.HelperClient
import com.calvovex.client.desktop.os.DesktopOs
import com.calvovex.client.desktop.runner.DesktopCore
import com.calvovex.client.desktop.runner.DesktopMode
import com.calvovex.client.desktop.runner.currentProcessPath
import com.calvovex.client.desktop.sys.DesktopPaths
import com.calvovex.client.desktop.sys.HostOs
import com.calvovex.client.desktop.update.DesktopInstallPort
import com.calvovex.client.desktop.update.DesktopInstaller
import com.calvovex.client.desktop.update.PackageKind
import com.calvovex.client.platform.AppBuild
import com.calvovex.client.platform.AppDirs
import com.calvovex.client.platform.AppUpdater
import com.calvovex.client.platform.DeviceIdentity
import com.calvovex.client.platform.HostKind
import com.calvovex.client.platform.InProcessChecks
import com.calvovex.client.platform.JvmAppUpdater
import com.calvovex.client.platform.PlatformHost
import com.calvovex.client.platform.UrlConnectionTransport
import java.io.File
import java.net.InetAddress
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * 桌面端的 [PlatformHost]：把桌面各件接到一起。成员按声明顺序建，后面的只读前面的。
 *
 * 构建身份取自系统属性：`calvovex.version`、`calvovex.build`、`calvovex.demo`、`calvovex.api`。
 */
class DesktopHost(val os: DesktopOs = DesktopOs.current) : PlatformHost {
    /**
     * Every data location below derives from these paths, so overriding DesktopOs.paths relocates
     * the whole host.
     */
    val paths: DesktopPaths = os.paths()

    /** 与 [DesktopCore] 默认的同一份：钥匙和系统代理快照都在 noBackup 下。 */
    override val dirs = AppDirs(paths.dataDir.path, File(paths.dataDir, "local").path, paths.dataDir.path)

    /**
     * coreOptions seeds the core here, and DesktopConnectMode later writes changed options
     * straight into core.options.
     */
    private val settings = DesktopSettings(File(paths.dataDir, "desktop.properties"))

    val core = DesktopCore(
        paths, HelperClient(), settings.coreOptions(), userProxy = os.userProxy(paths, dirs),
        log = { System.err.println("CalvoVex: $it") },
    )

    /**
     * The lambda is read on each call, so the probe follows later changes. It counts our tunnel as
     * up only while the active mode is TUN and the runner is running.
     */
    internal val netProbe = DesktopNetProbe(ourTunUp = { core.launcher.activeMode == DesktopMode.TUN && core.runner.running })

    /**
     * The when has no else branch, so adding a HostOs value makes this fail to compile until it is
     * mapped.
     */
    override val kind = when (HostOs.current) {
        HostOs.MAC -> HostKind.Macos
        HostOs.LINUX -> HostKind.Linux
        HostOs.WINDOWS -> HostKind.Windows
    }

    /** 这台机装的包型；Linux 按包管理器的记录认。 */
    private val packageKind = when (HostOs.current) {
        HostOs.MAC -> PackageKind.DMG
        HostOs.WINDOWS -> PackageKind.EXE
        HostOs.LINUX -> DesktopInstaller.linuxInstalledKind()
    }

    override val build = AppBuild(
        versionName = System.getProperty("calvovex.version")?.takeIf { it.isNotBlank() } ?: "1.0.0",
        versionCode = System.getProperty("calvovex.build")?.toIntOrNull() ?: 1,
        demo = System.getProperty("calvovex.demo").toBoolean(),
        apiBase = System.getProperty("calvovex.api")?.takeIf { it.isNotBlank() } ?: "https://api.site.example",
        arch = System.getProperty("os.arch"),
        packageKind = packageKind.apiName,
    )

    /**
     * installId runs during construction, so the preferences it reads must already work at this
     * point.
     */
    override val device = DeviceIdentity(
        installId = installId(),
        name = System.getenv("COMPUTERNAME") ?: runCatching { InetAddress.getLocalHost().hostName }.getOrNull() ?: "CalvoVex",
        manufacturer = dmi("sys_vendor") ?: System.getProperty("os.name"),
        model = dmi("product_name") ?: System.getProperty("os.name"),
        osVersion = System.getProperty("os.version"),
        language = Locale.getDefault().toLanguageTag(),
        timezone = TimeZone.getDefault().id,
        cpuAbi = System.getProperty("os.arch"),
    )

    override val secrets = os.secrets(dirs)
    override val network = os.network().withOtherVpn(DesktopHostNetworkVpnCheck(netProbe))
    override val http = UrlConnectionTransport()
    /**
     * this is handed over while the host is still being built, so these classes must not read
     * members declared below them while they are constructed.
     */
    override val links = DesktopHostLinks(this)
    override val clipboard = DesktopHostClipboard()
    override val notifier = DesktopNotifier(os)
    override val qr = DesktopHostQr()
    override val files = DesktopHostFiles()
    override val tunnel = DesktopHostTunnel(this)
    override val lifecycle = DesktopLifecycle(os)
    /**
     * Autostart targets the installed launcher when one is found, otherwise the path of the
     * running process.
     */
    override val autostart = os.autostart(DesktopInstaller.appLauncher() ?: currentProcessPath(), paths)

    internal val installPort = DesktopInstallPort()
    /**
     * Downloads go to the cache dir and use the installed package type's file extension.
     */
    override val updater: AppUpdater = JvmAppUpdater(dirs.cache, installPort, ext = packageKind.ext)

    /**
     * With a SupervisorJob, one failing background check doesn't cancel the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    override val background = InProcessChecks(scope)
    override val connectMode = DesktopConnectMode(settings) { core.options = it }

    val consent = HelperConsent()
    val helperRequest = HelperRequest(
        kind, consent,
        state = { core.setup.state() },
        fix = { st -> os.requestHelper(core.setup, st, DesktopStrings.HELPER_PROMPT) },
        devHelper = !System.getProperty("calvovex.helper.socket").isNullOrBlank(),
        quietFix = { os.startHelper(core.setup, it) },
    )

    /** 本机安装标识：第一次用时生成，存在数据目录里。 */
    private fun installId(): String {
        val prefs = preferences("device")
        // Once stored, the id is reused on every later run, and a new one appears only if the
        // device preferences are lost.
        return prefs.getString("install_id", null)
            ?: UUID.randomUUID().toString().also { id -> prefs.editNow { putString("install_id", id) } }
    }

    /** Linux 的硬件厂商 / 型号；读不到为 null。 */
    private fun dmi(name: String): String? =
        runCatching { File("/sys/class/dmi/id/$name").readText().trim() }.getOrNull()?.takeIf { it.isNotEmpty() }
}
