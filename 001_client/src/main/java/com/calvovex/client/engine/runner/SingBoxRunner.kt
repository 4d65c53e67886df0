package com.calvovex.client.engine.runner

import com.calvovex.client.engine.configJson
import com.calvovex.client.engine.net.ClashApi
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject

/**
 * 内核生命周期管理：写配置 → `run` 进程 → 等它越过 fatal（Clash API 真能回应才算活）→
 * 吃 stdout（进缓冲 + 逐行回调给上层）→ 收进程。
 *
 * 所有 IO 在 Dispatchers.IO；吐日志的线程不碰 UI。`stop()` 幂等。
 */
class SingBoxRunner(
    val binary: File,
    val workDir: File,
    private val launcher: ProcessLauncher = JvmProcessLauncher(),
    val log: CoreLogBuffer = CoreLogBuffer(),
) {
    @Volatile private var process: CoreProcess? = null
    private val lock = Any()
    /** true = 本次死亡是我们自己干的（stop/切换），不报警。 */
    @Volatile private var stopping = false
    /** 内核意外死亡回调（参数为退出码，拿不到时为 null）。 */
    @Volatile private var exitListener: ((Int?) -> Unit)? = null

    fun onUnexpectedExit(listener: ((Int?) -> Unit)?) {
        exitListener = listener
    }

    /** 每一行内核 stdout 的回调（已在线程上，调用方自行转 UI）。 */
    @Volatile var onLine: ((String) -> Unit)? = null

    val running: Boolean get() = process?.isAlive == true

    val configFile: File get() = File(workDir, "config.json")

    /**
     * 写配置、拉起内核、等到它真的能吐 Clash 数据（或死掉），返回可诊断的结果。
     * 已在跑的先停掉。[readyTimeoutMs] 之内没等到 → `Failed`。
     */
    suspend fun start(
        config: JsonObject,
        clash: ClashApi,
        readyTimeoutMs: Long = 10_000,
    ): StartResult = withContext(Dispatchers.IO) {
        // Stopping first replaces any running core, and it marks that old core's exit as intended
        // so its log thread raises no alarm.
        stop()
        if (!binary.isFile) return@withContext StartResult.Failed("找不到内核文件", emptyList())
        workDir.mkdirs()
        configFile.writeText(configJson.encodeToString(JsonObject.serializer(), config))
        // Clearing read for everyone and then granting it to the owner leaves the config readable
        // by the owner only; the second call alone would keep others' read bit.
        configFile.setReadable(false, false); configFile.setReadable(true, true)

        val t0 = System.currentTimeMillis()
        val p = try {
            launcher.launch(
                listOf(binary.absolutePath, "run", "-c", configFile.absolutePath,
                    "-D", workDir.absolutePath, "--disable-color"),
                workDir,
            )
        } catch (e: Exception) {
            return@withContext StartResult.Failed("内核起不来：${e.message}", emptyList())
        }
        // stopping stays true (stop() above set it) until the core answers: one that dies while
        // starting is a failed start, reported below, not an unexpected exit.
        synchronized(lock) { process = p }
        // 后台吃日志；进程一被停 stdout 关闭读取会抛，在线程内吞掉
        Thread({ pumpOutput(p) }, "sing-box-log").apply { isDaemon = true; start() }

        val deadline = t0 + readyTimeoutMs
        // Each probe may wait up to 500 ms, so the loop can run about that long past the deadline.
        while (System.currentTimeMillis() < deadline && p.isAlive) {
            // version() 命中才算 clash_api 真起来、数据面可用
            clash.version(500)?.let {
                // From here on its death is unexpected; one that died already is a failed start.
                val up = synchronized(lock) { (process === p && p.isAlive).also { up -> if (up) stopping = false } }
                if (up) return@withContext StartResult.Started(System.currentTimeMillis() - t0, it)
            }
            delay(50)
        }
        // The tail and the alive state are read before stop() kills the process, which picks the
        // failure message.
        val tail = log.tail(20)
        val alive = p.isAlive
        stop()
        StartResult.Failed(
            if (alive) "内核起来了但一直不回应" else "内核起来就退出了",
            tail,
        )
    }

    private fun pumpOutput(p: CoreProcess) {
        try {
            p.output.bufferedReader().useLines { lines ->
                for (line in lines) { log.add(line); onLine?.invoke(line) }
            }
        } catch (e: Exception) { /* 被 stop 时流关闭，正常 */ }
        // 流关闭（EOF）= 进程没了，但退出码要等进程被收走才有：最多等 1 秒；不是我们停的 = 内核自己死了
        var waited = 0
        while (p.isAlive && waited++ < 20) Thread.sleep(50)
        val code = runCatching { p.exitCode() }.getOrNull()
        // Only the current process, ended without stop(), counts as unexpected, so an older
        // process's log thread stays silent.
        val unexpected = synchronized(lock) { process === p && !stopping }
        if (unexpected) {
            // The identity is checked again because start() may have installed a new process since
            // the first check.
            synchronized(lock) { if (process === p) process = null }
            exitListener?.invoke(code)
        }
    }

    /** 可等待的 stop：不可取消，在 IO 线程上把内核进程收掉后才返回。 */
    suspend fun shutdown() = withContext(NonCancellable) { withContext(Dispatchers.IO) { stop() } }

    /** 停内核。幂等——没在跑直接返回。 */
    fun stop() {
        // The flag is set even when nothing is running.
        val p = synchronized(lock) {
            stopping = true
            val current = process
            process = null
            current
        } ?: return
        p.stop(1500)
    }

    /**
     * 体检用：`sing-box check` -c 一份配置草稿，返回错误回显（null=语法没毛病）。
     * 阻塞调用 → 调用方自行 IO 调度。草稿文件检查完即删。
     */
    fun check(config: JsonObject): String? {
        workDir.mkdirs()
        val f = File(workDir, "check.json")
        f.writeText(configJson.encodeToString(JsonObject.serializer(), config))
        val p = ProcessBuilder(binary.absolutePath, "check", "-c", f.absolutePath, "--disable-color")
            .redirectErrorStream(true).start()
        // Output is read on its own thread, so the 20 s wait holds even if the check keeps it open.
        var out = ""
        val reader = Thread { out = p.inputStream.bufferedReader().readText() }.apply { isDaemon = true; start() }
        if (!p.waitFor(20, TimeUnit.SECONDS)) { p.destroyForcibly(); f.delete(); return "sing-box check 超时" }
        reader.join()
        f.delete()
        return if (p.exitValue() == 0) null else out.trim()
    }
}
