package com.calvovex.client.desktop.os

import com.calvovex.client.desktop.sys.runCommand

/**
 * OS 权限确认 + OS 自有高权命令的统一出口。测试态（`calvovex.test=true`）或指定外部 helper
 * （`calvovex.helper.socket`）时不弹 OS 授权框。
 *
 * - macOS = osascript「do shell script … with administrator privileges」（命令文本由 argv 按位置传入，
 *   不串进 AppleScript 源码）；Linux = pkexec；Windows = setup 安装包 / `calvovex-helper repair`。
 */
object PrivilegedPrompt {

    /** 测试态（system property）：true = 不得弹 OS 提权框。 */
    val testMode: Boolean get() = System.getProperty("calvovex.test").toBoolean()

    /** Windows 用户拒绝提权时的失败码。 */
    const val WINDOWS_UAC_DECLINED = 3

    /** Windows setup 未能启动时的失败码。 */
    const val WINDOWS_SETUP_NOT_STARTED = 1

    /** 为什么当前不应弹 OS 授权框（测试态 / 指向外部 helper）；null = 可正常起。 */
    fun blockedReason(): String? = when {
        // Test mode is checked first, so its reason wins when both apply. toBoolean counts only
        // "true", ignoring case; unset means false.
        testMode -> "在测试里（calvovex.test=true）"
        // A blank socket value does not block.
        System.getProperty("calvovex.helper.socket")?.isNotBlank() == true -> "开发时指定了 helper 地址（calvovex.helper.socket）"
        else -> null
    }

    /**
     * macOS：osascript 弹原生密码框，以管理员权限跑 [argv]。
     *
     * 命令 / 参数不串进 AppleScript 源码，而是经 `on run argv` 入参，`do shell script` 用 `quoted form of`
     * 引号传给 shell → 无引用注入面。
     * @return (exit, 输出)。
     */
    fun macAdmin(why: String, argv: List<String>, prompt: String, timeoutSec: Long): Pair<Int, String> =
        run(why, macAdminCommand(argv, prompt), timeoutSec)

    /** Pure macOS-admin command construction. */
    internal fun macAdminCommand(argv: List<String>, prompt: String): List<String> {
        // Empty argv would leave do shell script with nothing to run and would shift the prompt to
        // item 1.
        require(argv.isNotEmpty())
        // For two args this builds "(quoted form of item 1 of argv) & \" \" & (quoted form of item
        // 2 of argv)". Each value is quoted separately and joined with spaces.
        val args = (argv.indices).joinToString(" & \" \" & ") { "(quoted form of item ${it + 1} of argv)" }
        val script = listOf(
            "on run argv",
            "do shell script $args with prompt (item ${argv.size + 1} of argv) with administrator privileges",
            "end run",
        )
        val cmd = mutableListOf("/usr/bin/osascript")
        for (line in script) {
            cmd += listOf("-e", line)
        }
        // argv 与 prompt 作为脚本的运行参数追加在末尾。
        cmd += argv
        // The prompt must come after argv: the script reads it as item argv.size + 1. With argv
        // ["a", "b"] it is item 3.
        cmd += prompt
        return cmd
    }

    /** Linux：pkexec 弹 polkit 框以 root 跑 [argv]。 */
    fun pkexec(why: String, argv: List<String>, timeoutSec: Long): Pair<Int, String> =
        run(why, listOf("pkexec") + argv, timeoutSec)

    /** Windows：跑已装 helper exe 的 `repair`。 */
    fun windowsRepair(why: String, helperExe: String, timeoutSec: Long): Pair<Int, String> =
        run(why, windowsRepairCommand(helperExe), timeoutSec)

    /** Pure command construction for `repair`. */
    internal fun windowsRepairCommand(helperExe: String): List<String> = listOf(helperExe, "repair")

    /** Windows：静默运行 setup 安装包；[log] 非空时写安装日志。 */
    fun windowsInstaller(why: String, setupExe: String, log: String?, timeoutSec: Long): Pair<Int, String> =
        run(why, windowsInstallerCommand(setupExe, log), timeoutSec)

    internal fun windowsInstallerCommand(setupExe: String, log: String?): List<String> = buildList {
        add(setupExe)
        add("/VERYSILENT")
        add("/SUPPRESSMSGBOXES")
        add("/NORESTART")
        add("/RESTARTAPP")
        // With a null log, no /LOG flag is passed at all.
        if (log != null) add("/LOG=$log")
    }

    /** 真正起进程的关卡：测试态 / helper-socket override 直接拒，不弹系统授权框。 */
    internal fun run(why: String, cmd: List<String>, timeoutSec: Long): Pair<Int, String> {
        // Checked before any process starts, so a blocked call throws instead of returning an exit
        // code.
        blockedReason()?.let { reason ->
            throw PrivilegedPromptBlocked("$why：$reason，不弹系统授权框")
        }
        return runCommand(*cmd.toTypedArray(), timeoutSec = timeoutSec)
    }
}
