/*
 * Starts the core through a privileged helper service instead of a local process. launch reads the
 * config JSON back from the file after "-c" in the command, and launchConfig prepares it with
 * DesktopConfig. It then sends the config, any extra files in Base64, the restart flag and
 * optional proxy settings to the helper as one start request. It returns a HelperProcess that
 * reads helper logs from the sequence recorded before the start. When the helper rejects the start
 * with one of four known codes, a DeadProcess carrying the error lines is returned instead. The
 * system proxy is set by the helper when it advertises that feature; otherwise this process sets
 * it through UserSystemProxy and restores it when the run ends.
 */
package com.calvovex.client.desktop.runner

import com.calvovex.client.desktop.helper.HelperClient
import com.calvovex.client.desktop.helper.HelperException
import com.calvovex.client.engine.runner.CoreProcess
import com.calvovex.client.engine.runner.ProcessLauncher

import java.io.File
import java.util.Base64

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

/**
 * 经特权后台服务起内核的 [ProcessLauncher]：
 *
 * 拼配置交给服务，日志/退出码从服务读回来伪装成
 * [CoreProcess]——上层不用知道换了一条起内核的路。
 *
 * @param options 每次起核时取当前的桌面内核选项
 */
class HelperLauncher(
    private val client: HelperClient,
    private val options: () -> DesktopCoreOptions,
    private val userProxy: UserSystemProxy? = null,
    private val log: (String) -> Unit = {},
) : ProcessLauncher {
    /** 最近一次起核的本机代理端口 */
    @Volatile
    var localPort: Int? = null
        private set

    /** 系统代理是谁托管：true=服务托管，false=前台托管（停核由本进程恢复），
     *  null=尚未确定。只向服务探测一次。 */
    @Volatile
    private var helperSetsProxy: Boolean? = null

    /** 最近一次起核的模式 */
    @Volatile
    var activeMode: com.calvovex.client.desktop.runner.DesktopMode? = null
        private set

    override fun launch(command: List<String>, workDir: File): CoreProcess {
        // 命令里 -c 后面是配置路径；接口只给命令不给 JSON，故读回它
        val cfgPath = command
            .indexOf("-c").let { command.getOrNull(it + 1) }
            ?: error("命令里没有 -c 配置文件：$command")
        // readText and jsonObject throw if the file is missing or is not a JSON object, and
        // nothing here catches that.
        val base = Json.parseToJsonElement(File(cfgPath).readText()).jsonObject
        return launchConfig(base)
    }

    fun launchConfig(base: JsonObject): CoreProcess {
        val opts = options()
        // prepare supplies the final config, the extra files keyed by name, and the local port
        // used for the proxy settings below.
        val prep = DesktopConfig.prepare(base, opts)
        DesktopConfig.tunSummary(prep.config)?.let { log("TUN $it") }

        // 服务支持且模式走系统代理 → 服务托管；否则前台托管兜底。
        val helperProxy = opts.mode == com.calvovex.client.desktop.runner.DesktopMode.SYSTEM_PROXY && helperDoesProxy()
        val params = buildJsonObject {
            put("config", prep.config)
            if (prep.files.isNotEmpty()) put("files", buildJsonObject {
                for ((n, c) in prep.files) put(n, Base64.getEncoder().encodeToString(c))
            })
            put("restart", buildJsonObject { put("enabled", opts.restartByHelper) })
            put("stop_with_owner", true) // 本进程退出时服务一并停核
            if (helperProxy) put("system_proxy", buildJsonObject {
                put("host", "127.0.0.1")
                // localPort!! throws before any start request if prepare gave no port in
                // SYSTEM_PROXY mode.
                put("port", prep.localPort!!)
                put("bypass", buildJsonArray { for (b in opts.proxyBypass) add(JsonPrimitive(b)) })
            })
            put("wait_ms", START_WAIT_MS)
        }
        // 起核前先记下日志序号，之后从这里接着读不丢开头
        val seq0 = runCatching { client.status().logSeq }.getOrDefault(0L)

        val t0 = System.nanoTime()
        val started = try {
            client.start(params).also { log("helper start ${(System.nanoTime() - t0) / 1_000_000} ms") }
        } catch (e: HelperException) {
            // Any other code, and any exception that is not a HelperException, reaches the caller
            // unchanged.
            if (e.code !in listOf("start_failed", "busy", "config_invalid", "config_rejected")) throw e
            // 核自己起不来：做成一个立即退出的假进程——带着 helper 给的真实错因、
            // 让上层的重试/日志判定照常走（与"核起不来"等价）
            return DeadProcess(listOf("helper: [${e.code}] ${e.message}") + e.lines)
        }

        // These are updated only after a successful start, so a DeadProcess leaves the previous
        // run's port and mode in place.
        localPort = prep.localPort
        activeMode = opts.mode

        // 服务不托管系统代理时 → 本进程设、停核时恢复（软降级）
        var restore: (() -> Unit)? = null
        if (opts.mode == com.calvovex.client.desktop.runner.DesktopMode.SYSTEM_PROXY && !helperProxy) {
            val up = userProxy
            if (up != null && up.supported()) {
                val set = runCatching { up.set("127.0.0.1", prep.localPort!!, opts.proxyBypass) }
                // restore is installed only when set succeeded, so a failed set is logged and
                // leaves nothing to undo at run end.
                if (set.isSuccess) restore = { runCatching { up.restore() } }
                set.exceptionOrNull()?.let { log("系统代理设不上：${it.message}") }
            } else {
                log("这个系统上没法自动设系统代理，本机代理端口 127.0.0.1:${prep.localPort}")
            }
        }
        return HelperProcess(client, started.runId, seq0, restore)
    }

    /** 服务是否自己管系统代理（hello.features 含 system_proxy）；探不到按不支持。 */
    private fun helperDoesProxy(): Boolean {
        // The first answer is cached, including a false from a failed probe, so one unreachable
        // hello makes this launcher treat the helper as lacking system_proxy from then on.
        helperSetsProxy?.let { return it }
        val yes = runCatching { client.hello().features.contains("system_proxy") }.getOrDefault(false)
        helperSetsProxy = yes
        return yes
    }

    companion object {
        /** 起核请求里让服务等待核启动的毫秒数 */
        const val START_WAIT_MS = 1500
    }
}
