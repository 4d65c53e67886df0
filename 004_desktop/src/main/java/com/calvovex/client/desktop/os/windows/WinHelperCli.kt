package com.calvovex.client.desktop.os.windows

import com.calvovex.client.desktop.helper.helperJson
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

class WinHelperCli(val exe: File) {

    /**
     * 行为：启动 → 写 stdin → 等待退出（超时强杀）。非 0 退出不抛异常，由调用方判
     * `Result.ok`/读 [Result.message] 走 UI 反馈。
     */
    @Throws(IOException::class)
    fun run(vararg args: String, input: String? = null, timeoutSec: Long = 20): Result {
        val p = ProcessBuilder(listOf(exe.path) + args).start()
        // stderr 在后台线程读到 buffer，避免缓冲区填满导致子进程阻塞。
        val err = StringBuilder()
        val errThread = Thread({ runCatching { p.errorStream.bufferedReader().use { err.append(it.readText()) } } }, "helper-cli-err").apply { isDaemon = true; start() }
        // Closing stdin even when nothing is written gives the helper EOF instead of a wait for
        // input.
        runCatching { p.outputStream.use { o -> input?.let { o.write(it.toByteArray(Charsets.UTF_8)) } } }
        // stdout is also read on a background thread, so the timeout counts from here even if
        // the helper keeps stdout open.
        val outBuf = StringBuilder()
        val outThread = Thread({ runCatching { p.inputStream.bufferedReader().use { outBuf.append(it.readText()) } } }, "helper-cli-out").apply { isDaemon = true; start() }
        if (!p.waitFor(timeoutSec, TimeUnit.SECONDS)) {
            p.destroyForcibly()
            outThread.join(2000)
            return Result(-1, outBuf.toString(), "超时：${args.joinToString(" ")}")
        }
        outThread.join(2000)
        val out = outBuf.toString()
        // A bounded join means a stuck stderr reader cannot hang the caller, though err may then
        // be incomplete.
        errThread.join(2000)
        return Result(p.exitValue(), out.trim(), err.toString().trim())
    }

    class Result(val code: Int, val out: String, val err: String) {
        val ok: Boolean get() = code == 0
        /** 给 UI 的短描述：优先 stderr 末个非空行，剥掉 `calvovex-helper: ` 前缀。 */
        fun message(): String {
            val s = (if (err.isBlank()) out else err).lines().lastOrNull { it.isNotBlank() } ?: "退出码 $code"
            return s.removePrefix("calvovex-helper: ").trim()
        }
    }

    /** 运行 helper 并把 stdout 中最后一个以 { 开头的行解析为 JSON 对象。失败返回 null。 */
    fun json(args: Array<String>, timeoutSec: Long = 20): JsonObject? = runCatching {
        val r = run(*args, timeoutSec = timeoutSec)
        // Earlier lines such as log output are skipped, and any parse failure yields null through
        // runCatching.
        val obj = r.out.lineSequence().lastOrNull { it.trim().startsWith("{") } ?: return@runCatching null
        Json.parseToJsonElement(obj).jsonObject
    }.getOrNull()

    companion object {
        val lenientJson = helperJson
    }
}
