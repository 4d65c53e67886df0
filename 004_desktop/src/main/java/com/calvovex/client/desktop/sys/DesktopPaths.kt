/*
 * Finds the sing-box and helper executables, the rule-set folder and the per-user data folder, and
 * builds one immutable DesktopPaths. detect() tries explicit system properties first, then
 * subfolders of the Compose resources root. Only when no helper folder is found does it search for
 * a repo core folder and point at its build outputs. ruleSets() then checks whatever rule-set
 * folder was chosen.
 */
package com.calvovex.client.desktop.sys

import com.calvovex.client.engine.config.RuleSetFiles
import java.io.File

/** 桌面端 sing-box / calvovex-helper 二进制、规则集、数据目录路径解析。
 *
 *  打包运行：compose.application.resources.dir 指向资源根，
 *    其下 helper/{sing-box,calvovex-helper} 与 rulesets/；
 *    也可用 calvovex.helper.dir / calvovex.rulesets.dir 直接指定。
 *  开发运行：没有 helper 目录时回退到仓库 core/ 下的构建产物。
 */
class DesktopPaths(
    val singBox: File,
    val helper: File?,
    val ruleSetDir: File?,
    val dataDir: File
) {
    /** 返回可用的 geosite-cn / geoip-cn 规则集；不可用 → null */
    fun ruleSets(): RuleSetFiles? {
        val dir = ruleSetDir ?: return null
        // The pair is kept only when its usable flag is true, so callers get null rather than
        // paths to missing files.
        return RuleSetFiles(
            File(dir, "geosite-cn.srs"),
            File(dir, "geoip-cn.srs")
        )?.takeIf { it.usable }
    }

    companion object {
        /**
         * Suffix for executable names; it is empty off Windows, so "sing-box$exe" is plain
         * "sing-box" on macOS and Linux.
         */
        private val exe = if (HostOs.current == HostOs.WINDOWS) ".exe" else ""

        fun detect(): DesktopPaths {
            // 打包运行：Compose 提供资源根目录
            val res = System.getProperty("compose.application.resources.dir")
                ?.takeIf { it.isNotBlank() }?.let { File(it) }
            // A non-blank property path wins without any existence check; the resources-root
            // fallback is used only if it is an existing directory.
            val bundledHelper = System.getProperty("calvovex.helper.dir")
                ?.takeIf { it.isNotBlank() }?.let { File(it) }
                ?: res?.let { File(it, "helper") }?.takeIf { it.isDirectory }
            val bundledRules = System.getProperty("calvovex.rulesets.dir")
                ?.takeIf { it.isNotBlank() }?.let { File(it) }
                ?: res?.let { File(it, "rulesets") }?.takeIf { it.isDirectory }
            // Bundled mode is chosen by the helper folder alone. sing-box is not checked for
            // existence here, while a missing helper binary becomes null.
            if (bundledHelper != null) {
                return DesktopPaths(
                    singBox = File(bundledHelper, "sing-box$exe"),
                    helper = File(bundledHelper, "calvovex-helper$exe").takeIf { it.isFile },
                    ruleSetDir = bundledRules,
                    dataDir = dataDir()
                )
            }

            // 开发模式：回退到仓库 core/
            val repo = findRepoCore()
            // For example "linux-amd64", giving core/build/singbox/linux-amd64/sing-box as the dev
            // path.
            val plat = HostOs.platformDir
            return DesktopPaths(
                singBox = repo?.let { File(it, "build/singbox/$plat/sing-box$exe") }
                    ?: File("sing-box$exe"),
                helper = repo?.let { File(it, "build/helper/$plat/calvovex-helper$exe") }
                    ?.takeIf { it.isFile },
                ruleSetDir = bundledRules ?: repo?.let { File(it, "build/rulesets/assets/rulesets") }
                    ?.takeIf { it.isDirectory },
                dataDir = dataDir()
            )
        }

        /**
         * calvovex.dev.core is returned without checking that it exists.
         */
        private fun findRepoCore(): File? {
            // 优先 calvovex.dev.core；否则从 user.dir 向上查找含 core/singbox/build.sh 的目录
            System.getProperty("calvovex.dev.core")?.takeIf { it.isNotBlank() }
                ?.let { return File(it) }
            // Walks from the working directory up to the filesystem root; parentFile is null past
            // the root, which ends the loop.
            var d: File? = File(System.getProperty("user.dir")).absoluteFile
            while (d != null) {
                val core = File(d, "core")
                if (File(core, "singbox/build.sh").isFile) return core
                d = d.parentFile
            }
            return null
        }

        fun dataDir(): File {
            val home = System.getProperty("user.home")
            return when (HostOs.current) {
                HostOs.MAC ->
                    File(home, "Library/Application Support/CalvoVex")

                HostOs.WINDOWS ->
                    File(System.getenv("APPDATA") ?: "$home\\AppData\\Roaming", "CalvoVex")

                // A blank XDG_DATA_HOME is ignored, which gives ~/.local/share/calvovex.
                HostOs.LINUX -> File(System.getenv("XDG_DATA_HOME")?.takeIf { it.isNotBlank() } ?: "$home/.local/share", "calvovex")
            }
        }
    }
}
