/*
 * Sets and restores the Windows system proxy through the helper CLI. After each successful set, it
 * keeps a "sysproxy guard" helper process running with this process's pid. Both public methods are
 * synchronized, so set, restore and guard replacement never interleave.
 */
package com.calvovex.client.desktop.os.windows

import com.calvovex.client.desktop.runner.UserSystemProxy
import java.io.IOException
import java.util.concurrent.TimeUnit

class WinUserProxy(private val cli: WinHelperCli?) : UserSystemProxy {

    private var guard: Process? = null

    /**
     * Without a helper, set throws and restore does nothing.
     */
    override fun supported(): Boolean = cli != null

    @Synchronized
    override fun set(host: String, port: Int, bypass: List<String>) {
        val c = cli ?: error("找不到 calvovex-helper.exe，设不了系统代理")
        val args = mutableListOf("sysproxy", "set", "--host", host, "--port", port.toString())
        // Bypass entries are joined with semicolons, so ["localhost","10.*"] becomes
        // "localhost;10.*". The flag is omitted when the list is empty.
        if (bypass.isNotEmpty()) args += listOf("--bypass", bypass.joinToString(";"))
        val r = c.run(*args.toTypedArray())
        if (!r.ok) error("系统代理设不上：${r.message()}")
        // This is reached only after a successful set, so a failed set leaves any earlier guard
        // running.
        stopGuard()
        // 启动守护子进程并传入本进程 pid；启动失败时不留守护。
        guard = runCatching {
            ProcessBuilder(c.exe.path, "sysproxy", "guard", "--pid", ProcessHandle.current().pid().toString())
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start()
        }.getOrNull()
    }

    @Synchronized
    @Throws(IOException::class)
    override fun restore() {
        stopGuard()
        val r = cli?.run("sysproxy", "restore")
        // A null result, meaning no helper, counts as success.
        if (r != null && !r.ok) throw IOException("系统代理恢复不了：${r.message()}")
    }

    private fun stopGuard() {
        // Destroys the process, then waits at most 2 seconds. Errors are ignored and the field is
        // cleared either way.
        guard?.let { runCatching { it.destroy(); it.waitFor(2, TimeUnit.SECONDS) } }
        guard = null
    }
}
