/*
 * Starts and stops the sing-box core through a helper launcher and reports its readiness, output
 * and exits. start launches the config and resets the shared state under one lock. It then runs a
 * daemon thread that copies process output into a 50-line tail and the output flow, and polls the
 * Clash API until it answers. stop sets the stopping flag and detaches the process first, so pump
 * can tell a requested stop from an unexpected exit, which it publishes on unexpectedExits. check
 * validates a config with the sing-box binary under a timeout.
 */
package com.calvovex.client.desktop.runner

import com.calvovex.client.desktop.helper.HelperClient
import com.calvovex.client.desktop.sys.DesktopPaths
import com.calvovex.client.engine.ErrorCodes
import com.calvovex.client.engine.clashOf
import com.calvovex.client.engine.net.ClashApi
import com.calvovex.client.engine.runner.CoreProcess
import com.calvovex.client.platform.CoreExit
import com.calvovex.client.platform.CoreRunner
import com.calvovex.client.platform.CoreSetup
import com.calvovex.client.platform.CoreStart
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject

/**
 * 经由 helper 启停 sing-box core。[proc] 是当前运行的 core 进程。
 * 输出（[output]）与意外退出事件（[unexpectedExits]）跨 start/stop 共享。
 */
class HelperCoreRunner(
    private val client: HelperClient,
    private val paths: DesktopPaths,
    private val options: () -> DesktopCoreOptions,
    /** 拉起特权 helper */
    private val launcher: HelperLauncher,
) : CoreRunner {

    /**
     * No replay, 4096-line buffer, drop oldest: tryEmit never fails, so slow collectors lose old
     * lines instead of stalling pump.
     */
    private val _output = MutableSharedFlow<String>(0, 4096, BufferOverflow.DROP_OLDEST)
    override val output: SharedFlow<String> = _output.asSharedFlow()
    /**
     * With no collectors an exit event is lost, since replay is 0.
     */
    private val _exits = MutableSharedFlow<CoreExit>(0, 16)
    override val unexpectedExits: SharedFlow<CoreExit> = _exits.asSharedFlow()

    /**
     * Rebuilt from options() on every read; the bypass list merges the client's own paths with the
     * helper paths, without duplicates.
     */
    override val setup: CoreSetup
        get() { val o = options(); return CoreSetup(o.mode == DesktopMode.TUN,
            true,
            paths.ruleSetDir?.path,
            // 自免疫：客户端自身进程与 helper 进程直连，不进 TUN。
            com.calvovex.client.platform.SelfBypass(
                (o.selfProcessPaths + helperProcessPaths(paths)).distinct()
            )) }
    override suspend fun stop(): Unit = withContext(Dispatchers.IO) {
        var p: CoreProcess?
        synchronized(lock) { stopping = true; p = proc; proc = null }
        p?.stop(3000)
    }
    /**
     * Reads the volatile field without the lock; false when no process is held.
     */
    override val running: Boolean get() = proc?.isAlive == true

    override suspend fun start(configJson: String, readyTimeoutMs: Long): CoreStart =
        withContext(Dispatchers.IO) { startCore(configJson, readyTimeoutMs) }

    /** 经 helper 起核，轮询 Clash API 直到就绪；核退出或超时则停核并带上最后的输出报失败。 */
    private suspend fun startCore(configJson: String, readyTimeoutMs: Long): CoreStart {
        // Throws if configJson is not a JSON object; clashOf supplies the port and secret the
        // readiness poll uses.
        val cfg = Json.parseToJsonElement(configJson).jsonObject
        val (port, secret) = clashOf(cfg)
        val clash = ClashApi(port, secret)
        val t0 = System.currentTimeMillis()
        val p = launcher.launchConfig(cfg)
        // Clearing stopping lets a stop from an earlier run not hide this process's exit; clearing
        // tail keeps failure text to this run's lines.
        synchronized(lock) { stopping = false; proc = p; tail.clear() }
        Thread({ pump(p) }, "helper-core-log").apply { isDaemon = true; start() }
        // Ends early once the process dies; each round waits on version(500) and then 50 ms.
        while (System.currentTimeMillis() - t0 < readyTimeoutMs && p.isAlive) {
            if (clash.version(500) != null) return CoreStart.Started
            delay(50)
        }
        val alive = p.isAlive
        // Going through stop() sets stopping, so pump does not also report this failed start as an
        // unexpected exit.
        stop()
        // The failure text is the reason line followed by up to the last 20 of at most 50 buffered
        // lines.
        val lines = synchronized(lock) { tail.toList() }.takeLast(20)
        val msg = if (alive) "内核起来了但一直不回应" else "内核起来就退出了"
        return CoreStart.Failed(ErrorCodes.CORE_START_FAILED, (listOf(msg) + lines).joinToString("\n"), p.exitCode())
    }

    private fun pump(p: CoreProcess) {
        runCatching {
            p.output.bufferedReader().useLines { lines ->
                lines.forEach { l ->
                    synchronized(lock) { tail.addLast(l); while (tail.size > 50) tail.removeFirst() }
                    _output.tryEmit(l)
                }
            }
        }
        // Unexpected only while this process is still current and no stop was requested.
        val unexpected = synchronized(lock) { proc === p && !stopping }
        if (unexpected) {
            // Rechecked because a new start may have replaced proc since the previous lock.
            synchronized(lock) { if (proc === p) proc = null }
            val code = p.exitCode()
            // 细分：取最近一行 "helper: " 开头的输出；若含 "信号 killed/terminated" 则视为被系统杀死，
            // 否则按普通错误处理。
            val sig = synchronized(lock) {
                tail.lastOrNull { it.startsWith("helper: ") }
            }
            // For example "helper: 信号 killed" gives KilledBySystem with summary "信号 killed"; with
            // no helper line the reason is Error and the summary null.
            val reason = if (sig != null && Regex("""信号 (killed|terminated)""").containsMatchIn(sig))
                CoreExit.Reason.KilledBySystem else CoreExit.Reason.Error
            val summary = sig?.removePrefix("helper: ")
            _exits.tryEmit(CoreExit(reason, summary, code))
        }
    }

    override suspend fun check(configJson: String): String? = withContext(Dispatchers.IO) {
        val tf = File.createTempFile("calvovex-check", ".json")
        try {
            tf.writeText(configJson)
            val pr = ProcessBuilder(paths.singBox.path, "check", "-c", tf.path, "--disable-color")
                .redirectErrorStream(true).start()
            // Output is drained on its own thread while waiting, so the child cannot block on a full
            // pipe and the timeout holds even if it keeps the pipe open.
            var out = ""
            // Reading on a separate thread keeps waitFor's 20-second limit in force while output
            // is still being produced.
            val reader = Thread { out = pr.inputStream.bufferedReader().readText() }.apply { isDaemon = true; start() }
            if (!pr.waitFor(20, java.util.concurrent.TimeUnit.SECONDS)) { pr.destroyForcibly(); return@withContext "sing-box check 超时" }
            reader.join()
            // Exit code 0 returns null for a valid config; otherwise the trimmed combined output
            // is the error text.
            if (pr.exitValue() == 0) null else out.trim()
        } finally { tf.delete() }
    }

    /**
     * Guards proc, stopping and tail together; the volatile fields allow lock-free reads such as
     * running.
     */
    private val lock = Any()
    @Volatile private var proc: CoreProcess? = null
    @Volatile private var stopping = false
    /**
     * Last 50 output lines, trimmed in pump and read only under lock.
     */
    private val tail = ArrayDeque<String>()
}

/** 客户端自免疫的 helper 侧可执行文件路径。 */
fun helperProcessPaths(paths: DesktopPaths): List<String> {
    // listOfNotNull drops an absent helper path; the fixed install path is added only when os.name
    // starts with "Mac".
    return listOfNotNull(
        paths.helper?.path,
        // macOS 上另外放行安装到 /Library 固定路径的 helper。
        if (System.getProperty("os.name").orEmpty().startsWith("Mac")) MAC_INSTALLED_HELPER else null,
    )
}

/** macOS 安装版 helper 固定安装路径。 */
const val MAC_INSTALLED_HELPER = "/Library/PrivilegedHelperTools/com.calvovex.client.helper"
