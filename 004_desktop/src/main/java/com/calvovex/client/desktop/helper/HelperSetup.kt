package com.calvovex.client.desktop.helper

import com.calvovex.client.desktop.os.PrivilegedPrompt
import com.calvovex.client.desktop.sys.DesktopPaths
import com.calvovex.client.desktop.sys.HostOs
import com.calvovex.client.desktop.sys.runCommand
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

/**
 * The App's side of background-service setup: which state the helper is in, and running the
 * install (admin prompt, then re-probe). This answers *states and results*, not sentences.
 */
class HelperSetup(
    private val client: HelperClient,
    private val paths: DesktopPaths,
) {
    /**
     * One hello, then decide. No retries, no install.
     */
    fun state(): HelperState {
        val hello = try {
            client.hello()
        } catch (e: HelperException) {
            // Codes other than these two become Broken, using the code itself when the exception
            // has no message.
            return when (e.code) {
                "not_running" -> HelperState.NotRunning(e.message.orEmpty())
                "forbidden" -> HelperState.Forbidden(e.message.orEmpty())
                else -> HelperState.Broken(e.message ?: e.code)
            }
        }
        val outdated = outdatedReason(hello)
        return if (outdated == null) HelperState.Ready(hello) else HelperState.Outdated(hello, outdated)
    }

    /**
     * Why the installed helper + core differ from what this App ships, or null if they match.
     */
    fun outdatedReason(hello: HelloResult): String? {
        // Returning null here means state() is never Outdated off macOS.
        if (HostOs.current != HostOs.MAC) return null // elsewhere the installer package sets up the service
        val bundledSing = paths.singBox
        // Hashing is skipped when the helper reports no sha, since compareWithBundled would ignore
        // the result anyway.
        return compareWithBundled(hello,
            if (bundledSing.isFile && hello.singbox.sha256.isNotEmpty()) sha256(bundledSing) else null,
            bundledHelperVersion())
    }

    /** The version of the helper this App ships, read by running it, or null when the binary
     *  is missing or doesn't run cleanly. */
    fun bundledHelperVersion(): String? {
        val helper = paths.helper ?: return null
        val (code, out) = runCommand(helper.path, "version", timeoutSec = 5)
        // A nonzero exit yields null, which compareWithBundled treats as unknown, never as
        // outdated.
        return if (code != 0) null else parseHelperVersion(out)
    }

    /**
     * Cause the install: one admin prompt (macOS), then re-probe.
     *
     * [prompt] is the reason shown in the password dialog; the GUI picks the wording. [waitSec]
     * is the timeout handed to the admin prompt.
     */
    fun install(prompt: String, waitSec: Long = 300): InstallResult {
        if (HostOs.current != HostOs.MAC) {
            return InstallResult.Failed("这个系统上后台服务由安装包装")
        }
        val helper = paths.helper
            ?: return InstallResult.Failed("App 里找不到 calvovex-helper")
        if (!paths.singBox.isFile) return InstallResult.Failed("App 里找不到 sing-box")
        // The trailing newline from id is trimmed before the uid goes into the argv.
        val uid = runCommand("/usr/bin/id", "-u").let { (c, o) -> if (c == 0) o.trim() else null }
            ?: return InstallResult.Failed("拿不到当前用户的 uid")

        val (code, out) = PrivilegedPrompt.macAdmin(
            why = "装后台服务",
            argv = listOf(helper.path, "install", "--singbox", paths.singBox.path, "--allow-uid", uid),
            prompt = prompt,
            timeoutSec = waitSec,
        )
        if (code != 0) {
            // the user hitting Cancel shows up as -128 in the output; that's not a failure
            // worth a red box, but the caller needs to know nothing happened
            if (out.contains("-128")) return InstallResult.Cancelled
            // The last non-blank output line usually carries the error; the exit code is the
            // fallback when output is empty.
            return InstallResult.Failed(out.lines().lastOrNull { it.isNotBlank() } ?: "装不上（$code）")
        }
        // A zero exit from the prompt only means the command ran, so a fresh hello decides whether
        // the service actually answers.
        return when (val st = state()) {
            is HelperState.Ready -> InstallResult.Installed()
            // a different helper version is not an install failure as long as the protocol matches
            is HelperState.Outdated -> if (st.hello.protocol == HelperSetup.PROTOCOL_VERSION)
                // Matching protocol means the App can still talk to it, so a version mismatch
                // becomes a note on a successful install.
                InstallResult.Installed("装好了，版本细节对不上（不影响用）：${st.why}")
            else InstallResult.Failed(
                "装好了但后台服务的协议是 ${st.hello.protocol}，App 要的是 ${HelperSetup.PROTOCOL_VERSION}：${st.why}")
            is HelperState.NotRunning -> InstallResult.Failed(
                "装好了但后台服务没起来：${st.message}")
            is HelperState.Forbidden -> InstallResult.Failed(st.message)
            is HelperState.Broken -> InstallResult.Failed(st.message)
        }
    }

    /** Uninstall through the helper client. */
    fun uninstall(): List<String> = client.uninstall()

    companion object {
        /** The helper protocol version this App speaks. */
        const val PROTOCOL_VERSION = 1

        /**
         * Pure, so it's testable without a helper. Either argument null means that source is
         * unavailable; absent is never treated as outdated.
         *
         * The core is compared first, even when the helper version also differs.
         */
        fun compareWithBundled(hello: HelloResult, bundledSha: String?, bundledVersion: String?): String? {
            // An empty sha from the helper means it reports none, so it counts as unknown rather
            // than a mismatch; hex case is ignored because sha256() here always emits lowercase.
            if (bundledSha != null && hello.singbox.sha256.isNotEmpty() &&
                !bundledSha.equals(hello.singbox.sha256, ignoreCase = true)
            ) {
                return "sing-box 跟 App 带的不一样（${hello.singbox.version}）"
            }
            if (bundledVersion != null && bundledVersion != hello.helperVersion) {
                return "后台服务版本 ${hello.helperVersion}，App 带的是 $bundledVersion"
            }
            return null
        }

        /** "calvovex-helper <version> ..." → "<version>" */
        fun parseHelperVersion(out: String): String? =
            Regex("""nodemach-helper\s+([0-9][0-9A-Za-z.+_-]*)""").find(out)?.groupValues?.get(1)

        /** Streamed, so the file never has to fit in memory. */
        fun sha256(f: File): String {
            val md = MessageDigest.getInstance("SHA-256")
            FileInputStream(f).use { ins ->
                val buf = ByteArray(64 * 1024)
                while (true) {
                    val n = ins.read(buf)
                    if (n < 0) break
                    md.update(buf, 0, n)
                }
            }
            // Each byte becomes two lowercase hex digits, so 0x0a gives "0a" and the digest is 64
            // characters.
            return md.digest().joinToString("") { "%02x".format(it) }
        }
    }
}
