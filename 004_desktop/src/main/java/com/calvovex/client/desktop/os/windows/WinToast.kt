package com.calvovex.client.desktop.os.windows

import com.calvovex.client.desktop.OpenLink
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.TimeUnit

/**
 * Shows a native Windows toast (action-center) notification.
 *
 * The toast XML, tag and AppUserModelID are passed to a fixed, static PowerShell script via
 * environment variables — never interpolated into the command — so notification text can't
 * inject PowerShell.
 *
 * A toast is delivered under an AppUserModelID derived from the launcher path; with none,
 * no toast is shown.
 */
object WinToast {

    /** Runs synchronously and returns whether the toast was delivered. */
    fun post(
        id: String,
        title: String,
        body: String,
        link: String?,
        launcher: String?,
        timeoutSec: Long = 15,
    ): Boolean {
        // Without an AUMID no process is spawned.
        val appId = appId(launcher, System.getenv()) ?: return false
        val env =
            mapOf(
                "NM_TOAST_XML" to xml(title, body, link),
                "NM_TOAST_TAG" to tag(id),
                "NM_TOAST_APPID" to appId,
            )
        // Exit code 3 (toasts disabled), other script failures and -1 all yield false.
        return run(env, timeoutSec) == 0
    }

    /**
     * The AUMID the toast is shown under: a launcher inside Program Files maps to the
     * FOLDERID_ProgramFilesX64-relative path; anything else has none.
     */
    internal fun appId(launcher: String?, env: Map<String, String>): String? {
        if (launcher == null) return null
        val f = launcher.takeIf { it.isNotBlank() } ?: return null
        // Forward slashes are normalized so the prefix comparison sees one separator style.
        val exe = f.replace('/', '\\')
        // ProgramW6432 is preferred because a 32-bit process sees ProgramFiles as the x86 folder.
        // A trailing backslash is trimmed so the prefix test below adds exactly one.
        val pf = (env["ProgramW6432"] ?: env["ProgramFiles"])?.trimEnd('\\')?.takeIf { it.isNotBlank() }
        // Requiring the backslash after the prefix keeps "C:\Program Files (x86)\..." from
        // matching "C:\Program Files". Example: "C:\Program Files\Foo\app.exe" becomes the crumb
        // followed by "\Foo\app.exe".
        if (pf != null && exe.startsWith("$pf\\", ignoreCase = true)) return PROGRAM_FILES_X64 + exe.substring(pf.length)
        // Not under Program Files → no AUMID to deliver a toast from.
        return null
    }

    /** Toast XML: `launch=` is the protocol URI opened when the toast is activated. */
    internal fun xml(title: String, body: String, link: String?): String = buildString {
        append("<toast launch=\"").append(esc(OpenLink.uri(link))).append("\"")
        append(" activationType=\"protocol\">")
        append("<visual><binding template=\"ToastGeneric\">")
        append("<text>").append(esc(title)).append("</text>")
        // A blank body is omitted, but the title text element is always emitted.
        if (body.isNotBlank()) append("<text>").append(esc(body)).append("</text>")
        append("</binding></visual></toast>")
    }

    /** Stable per-id tag; ids longer than 64 chars are replaced by a truncated SHA-256 hex digest. */
    internal fun tag(id: String): String =
        if (id.length <= 64) id
        else MessageDigest.getInstance("SHA-256").digest(id.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }.take(40)

    /**
     * Escape text for XML. Control characters that XML 1.0 forbids are dropped outright
     * rather than numeric-escaped.
     */
    private fun esc(s: String): String = buildString(s.length) {
        // Chars are UTF-16 units; surrogate pairs fall to the else branch and pass through
        // unchanged.
        for (c in s) when (c) {
            '&' -> append("&amp;")
            '<' -> append("&lt;")
            '>' -> append("&gt;")
            '"' -> append("&quot;")
            '\'' -> append("&apos;")
            // XML 1.0 forbids C0 control chars except TAB/LF/CR, which are kept.
            else -> if (c.code !in 0x00..0x08 && c.code != 0x0B && c.code != 0x0C && c.code !in 0x0E..0x1F) append(c)
        }
    }

    /** Run the static script; returns the exit code (0 = delivered; -1 = spawn error or timeout). */
    private fun run(env: Map<String, String>, timeoutSec: Long): Int = try {
        // The full path avoids a PATH lookup. It falls back to the default Windows folder when
        // SystemRoot is unset or blank.
        val root = System.getenv("SystemRoot")?.takeIf { it.isNotBlank() } ?: "C:\\Windows"
        val ps = File("$root\\System32\\WindowsPowerShell\\v1.0\\powershell.exe")
        val pb = ProcessBuilder(
            ps.path, "-NoProfile", "-NonInteractive", "-Command", SCRIPT,
        ).redirectErrorStream(true)
        // The data is added to the inherited environment and never placed on the command line.
        pb.environment().putAll(env)
        val p = pb.start()
        // Closing stdin leaves the script no input to wait on.
        p.outputStream.close()
        // Drain output so the process can't block on a full pipe.
        Thread({ runCatching { p.inputStream.readBytes() } }, "toast-out").apply { isDaemon = true }.start()
        // On timeout the process is killed and -1 is returned, so post reports false.
        if (p.waitFor(timeoutSec, TimeUnit.SECONDS)) p.exitValue() else { p.destroyForcibly(); -1 }
    } catch (_: Exception) {
        -1
    }

    /** FOLDERID_ProgramFilesX64 shell-namespace crumb. */
    private const val PROGRAM_FILES_X64 = "{6D809377-6AF0-444B-8957-A3773F02200E}"

    /**
     * Static PowerShell body. `\$x`/`\$t`/`\$n`/`\$env:…` are escaped so the Kotlin template doesn't
     * eat them. The XML, tag and AUMID arrive via env vars. Exit codes: 0 delivered, 3 toasts are
     * not enabled for the app, any other failure non-zero.
     */
    internal val SCRIPT: String = listOf(
        "\$ErrorActionPreference='Stop'",
        "[void][Windows.UI.Notifications.ToastNotificationManager,Windows.UI.Notifications,ContentType=WindowsRuntime]",
        "[void][Windows.Data.Xml.Dom.XmlDocument,Windows.Data.Xml.Dom.XmlDocument,ContentType=WindowsRuntime]",
        "\$n=[Windows.UI.Notifications.ToastNotificationManager]::CreateToastNotifier(\$env:NM_TOAST_APPID)",
        "if(\$n.Setting -ne 'Enabled'){exit 3}",
        "\$x=New-Object Windows.Data.Xml.Dom.XmlDocument",
        "\$x.LoadXml(\$env:NM_TOAST_XML)",
        "\$t=New-Object Windows.UI.Notifications.ToastNotification \$x",
        "\$t.Tag=\$env:NM_TOAST_TAG",
        "\$t.Group='calvovex'",
        "\$n.Show(\$t)",
        "exit 0",
    ).joinToString("; ")
}
