/*
 * Adapts DesktopInstaller to InstallPort and runs each install on the IO dispatcher. In
 * PrivilegedPrompt.testMode it returns Simulated without calling the installer. Otherwise Opened
 * and Installed both become Success, Cancelled stays Cancelled, and Failed keeps its message.
 * Before returning Success it passes the recognised PackageKind to afterHandOff, which then runs
 * on the IO thread.
 */
package com.calvovex.client.desktop.update

import com.calvovex.client.core.update.InstallOutcome
import com.calvovex.client.core.update.InstallPort
import com.calvovex.client.desktop.os.PrivilegedPrompt
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Desktop 的 [InstallPort]——把装包交给 [DesktopInstaller]，结果翻成 [InstallOutcome]。
 * 装包交出手后调 [afterHandOff]。
 *
 * 测试模式不装。
 */
internal class DesktopInstallPort(
    private val installer: DesktopInstaller = DesktopInstaller(),
    private val log: (String) -> Unit = { System.err.println("CalvoVex: $it") },
) : InstallPort {

    /**
     * 装包交出手后调，拿的是包的 **PackageKind**——认不出包类型（[PackageKind.of] 返 null）就不调。
     */
    @Volatile var afterHandOff: ((PackageKind) -> Unit)? = null

    // Desktop 不需要 Android 那道「装来源应用」特殊权限。
    override fun canInstall(): Boolean = true
    // There is no install-permission screen on desktop, so this reports that nothing was opened.
    override fun openInstallSettings(): Boolean = false

    /** 过 [DesktopInstaller] 装，结果翻成 InstallOutcome。 */
    override suspend fun install(path: String): InstallOutcome = withContext(Dispatchers.IO) {
        val file = File(path)
        if (PrivilegedPrompt.testMode) { log("测试里不装 ${file.name}"); return@withContext InstallOutcome.Simulated }
        when (val r = installer.install(file)) {
            // Opened/Installed：OS 已接手 → 认得出包类型就调 [afterHandOff]。
            DesktopInstallResult.Opened,
            DesktopInstallResult.Installed -> {
                val kind = PackageKind.of(file)
                // The callback is read once; if it is unset or the package type is unknown,
                // install still returns Success.
                if (kind != null) afterHandOff?.invoke(kind)
                InstallOutcome.Success
            }
            DesktopInstallResult.Cancelled -> InstallOutcome.Cancelled
            is DesktopInstallResult.Failed -> InstallOutcome.Failed(r.message)
        }
    }
}
