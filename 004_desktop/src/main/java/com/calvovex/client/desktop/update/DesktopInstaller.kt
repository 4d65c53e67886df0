/*
 * Installs an update package that has already been downloaded, choosing a routine from the file
 * suffix. On macOS it only opens the dmg. On Windows it runs the exe through an elevated prompt.
 * On Linux it runs apt-get, dnf/yum/rpm or the package's own install.sh under pkexec. Each routine
 * checks the host OS first and maps the process exit code to a DesktopInstallResult. The companion
 * works out how the running Linux copy was installed, and it can start the app again after the
 * current process exits.
 */
package com.calvovex.client.desktop.update

import com.calvovex.client.desktop.os.PrivilegedPrompt
import com.calvovex.client.desktop.os.PrivilegedPromptBlocked
import com.calvovex.client.desktop.sys.HostOs
import com.calvovex.client.desktop.sys.runCommand
import java.io.File
import java.nio.file.Files

/**
 * 装已经下好的安装包。只负责"装"这一步。
 */
class DesktopInstaller(
    /** 日志输出，默认打到 stderr。 */
    private val log: (String) -> Unit = { System.err.println("CalvoVex: $it") }
) {

    /** 按包类型装；[PrivilegedPromptBlocked] 记进日志并算作失败。 */
    internal fun install(file: File): DesktopInstallResult {
        // An unknown suffix fails here before any host check, so "update.zip" reports an
        // unrecognized package even on Linux.
        val kind = PackageKind.of(file)
            ?: return DesktopInstallResult.Failed("认不出的安装包：${file.name}")
        return try {
            when (kind) {
                PackageKind.DMG -> openDmg(file)
                PackageKind.DEB -> linux(file, "装新版（deb）", listOf("/usr/bin/apt-get", "install", "-y", file.absolutePath))
                PackageKind.RPM -> linux(file, "装新版（rpm）", rpmCommand(file))
                PackageKind.TAR_GZ -> tarGz(file)
                PackageKind.EXE -> windowsExe(file)
            }
        } catch (e: PrivilegedPromptBlocked) {
            // Only PrivilegedPromptBlocked becomes a result, and a null message turns into an
            // empty string in both the log and the failure. Any other exception goes up to the
            // caller.
            log(e.message ?: "")
            DesktopInstallResult.Failed(e.message ?: "")
        }
    }

    // --- mac：挂载、拖进"应用程序"是用户的事。 ----------------------------

    /**
     * 用 `open` 打开 dmg，剩下的交给用户。测试模式下不打开。
     */
    private fun openDmg(file: File): DesktopInstallResult {
        if (HostOs.current != HostOs.MAC) return DesktopInstallResult.Failed("dmg 只能在 Mac 上装")
        if (PrivilegedPrompt.testMode) {
            log("测试里不打开 ${file.name}")
            return DesktopInstallResult.Opened
        }
        // An exit code of 0 from `open` only means the image was handed to the system, so the
        // result is Opened rather than Installed.
        val (code, out) = runCommand(arrayOf("/usr/bin/open", file.absolutePath), timeoutSec = 60L)
        return if (code == 0) DesktopInstallResult.Opened
        else DesktopInstallResult.Failed("打不开 ${file.name}：${out.trim()}")
    }

    // --- win：提权跑 exe 安装程序。 -----------------------------------------

    /**
     * 通过 [PrivilegedPrompt.windowsInstaller] 运行安装程序，日志写到同目录的 `<名字>-setup.log`；
     * 结果按退出码和日志是否写出来判断，见 [windowsResult]。
     */
    private fun windowsExe(file: File): DesktopInstallResult {
        if (HostOs.current != HostOs.WINDOWS) return DesktopInstallResult.Failed("exe 只能在 Windows 上装")
        // The old log is deleted first so that logFile.isFile reflects only this run.
        // windowsResult needs this to tell a refused prompt (exit 1 with no log) from a failed
        // install (exit 1 with a log written).
        val logFile = File(file.parentFile, "${file.nameWithoutExtension}-setup.log").apply { delete() }
        val (code, out) = PrivilegedPrompt.windowsInstaller(
            "装新版（exe）", file.absolutePath, logFile.absolutePath, timeoutSec = 3600L)
        return windowsResult(code, out, logFile.isFile)
    }

    // --- linux：一条 `pkexec`。 ---------------------------------------------

    /**
     * rpm 优先用能执行的 dnf / yum 装；都没有才退回 `rpm -U --replacepkgs`。
     */
    private fun rpmCommand(file: File): List<String> {
        // dnf wins over yum because of list order, and only the first executable path is used. In
        // the fallback, --replacepkgs lets `rpm -U` reinstall a version that is already installed.
        val dnf = listOf("/usr/bin/dnf", "/usr/bin/yum").firstOrNull { File(it).canExecute() }
        return if (dnf != null) listOf(dnf, "install", "-y", file.absolutePath)
        else listOf("/usr/bin/rpm", "-U", "--replacepkgs", file.absolutePath)
    }

    /**
     * 把 tar.gz 解到临时目录，用 pkexec 跑包里的 `calvovex/install.sh`；临时目录用完就删。
     */
    private fun tarGz(file: File): DesktopInstallResult {
        if (HostOs.current != HostOs.LINUX) return DesktopInstallResult.Failed("tar.gz 只能在 Linux 上装")
        val tmp = Files.createTempDirectory("calvovex-update").toFile()
        try {
            val (code, out) = runCommand(arrayOf("tar", "-xzf", file.absolutePath, "-C", tmp.path), timeoutSec = 300L)
            if (code != 0) return DesktopInstallResult.Failed("解不开 ${file.name}：${out.trim()}")
            val script = File(tmp, "calvovex/install.sh").takeIf { it.isFile }
                ?: return DesktopInstallResult.Failed("${file.name} 里没有 calvovex/install.sh")
            // The pkexec run sits inside the try so that the extracted script still exists while
            // it runs. The finally deletes the temp directory on every return, including the early
            // failures.
            return linux(file, "装新版（tar.gz）", listOf("/bin/sh", script.absolutePath))
        } finally {
            tmp.deleteRecursively()
        }
    }

    // Runs argv as root through pkexec with a 900-second timeout. Any code other than 0 or 126
    // fails with the last non-blank output line. For example, output "ok\nerror: conflict\n\n"
    // produces a message ending in "error: conflict".
    private fun linux(file: File, why: String, argv: List<String>): DesktopInstallResult {
        if (HostOs.current != HostOs.LINUX) return DesktopInstallResult.Failed("${file.name} 只能在 Linux 上装")
        val (code, out) = PrivilegedPrompt.pkexec(why, argv, timeoutSec = 900L)
        return when (code) {
            0 -> DesktopInstallResult.Installed
            126 -> DesktopInstallResult.Cancelled    // polkit 授权没给
            else -> DesktopInstallResult.Failed("装不上（$code）：${out.lines().lastOrNull { it.isNotBlank() } ?: ""}")
        }
    }

    companion object {
        /**
         * 安装程序退出码：0 / 10 算装好；1 且没写出日志、2、5 算取消；负数是没起来；其余算失败。
         */
        internal fun windowsResult(code: Int, out: String, logWritten: Boolean): DesktopInstallResult = when {
            // Branch order matters. windowsResult(1, "", true) skips the Cancelled branch and
            // falls through to the generic exit-code failure, while windowsResult(1, "", false)
            // gives Cancelled.
            code == 0 || code == 10          -> DesktopInstallResult.Installed
            code == 1 && !logWritten         -> DesktopInstallResult.Cancelled
            code == 2 || code == 5           -> DesktopInstallResult.Cancelled
            code < 0                         -> DesktopInstallResult.Failed("起不来安装程序：${out.trim()}")
            else                             -> DesktopInstallResult.Failed("装不上（安装程序退出码 $code）")
        }

        /**
         * `jpackage.app-path` 指向的启动程序；没有、为空或不可执行时返回 null。
         */
        fun appLauncher(): String? {
            val property = System.getProperty("jpackage.app-path") ?: return null
            return property.takeIf { it.isNotBlank() && File(it).canExecute() }
        }

        /**
         * dpkg 的 calvovex 文件清单里列着 [app] 算 DEB；[root] 是 `/` 且 `rpm -qf` 认得 [app] 算 RPM；
         * 否则算 TAR_GZ。
         */
        fun linuxInstalledKind(
            app: String = appLauncher() ?: "/opt/calvovex/bin/CalvoVex",
            root: File = File("/")
        ): PackageKind {
            // root lets the dpkg lookup run against another directory tree. The prefix match also
            // catches multi-arch list names such as calvovex:amd64.list.
            val info = File(root, "var/lib/dpkg/info")
            val lists = info.listFiles { f ->
                f.name == "calvovex.list" || (f.name.startsWith("calvovex:") && f.name.endsWith(".list")) }
                ?: emptyArray()
            // Each list is scanned for a line that equals the path exactly, and a file that cannot
            // be read counts as no match instead of throwing.
            if (lists.any { l -> runCatching { l.useLines { it.any { ln -> ln == app } } }.getOrDefault(false) })
                return PackageKind.DEB

            val rpm = listOf("usr/bin/rpm", "bin/rpm")
                .map { File(root, it) }.firstOrNull { it.canExecute() }
            // rpm -qf only queries the live system's database, so it is skipped whenever root is
            // not `/`. A non-zero code falls through to TAR_GZ.
            if (rpm != null && root.path == "/") {
                val (code, _) = runCommand(arrayOf(rpm.path, "-qf", app), timeoutSec = 10L)
                if (code == 0) return PackageKind.RPM
            }
            return PackageKind.TAR_GZ
        }

        /**
         * 等进程 [pid] 退出后重新启动 [app]；起不来 shell 时返回 false。
         */
        fun relaunchAfterExit(app: String, pid: Long = ProcessHandle.current().pid()): Boolean =
            runCatching {
                // The app path reaches the script as $0 instead of being spliced into the script
                // text. The loop polls kill -0 every 0.3 s until the pid is gone, then execs the
                // app with its output discarded.
                val sh = "while kill -0 $pid 2>/dev/null; do sleep 0.3; done; exec \"$0\" > /dev/null 2>&1"
                ProcessBuilder("/bin/sh", "-c", sh, app).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
                // Success only means start() did not throw. The relaunch itself happens later and
                // is not observed.
                Unit
            }.isSuccess
    }
}
