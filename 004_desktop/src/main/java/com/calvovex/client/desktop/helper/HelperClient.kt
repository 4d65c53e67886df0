/*
 * Sends one request per connection to a helper process and turns its one-line JSON reply into
 * typed results or a HelperException. Each typed method builds its params and a timeout, then goes
 * through call. call opens a link, arms a watchdog on the shared timer that closes the link when
 * time runs out, writes the request line, reads one size-capped line with readLine, and hands it
 * to parseResponse. decode then maps the result element through a serializer. The only state kept
 * across calls is the request id counter and the process-wide timer thread.
 */
package com.calvovex.client.desktop.helper

import com.calvovex.client.desktop.os.DesktopOs
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.text.Charsets
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * 主程序这头的助手客户端：每次调用开一条连接，写一行 JSON 请求、读一行回包。连接由注入的 [opener] 打开
 * （默认交给 [DesktopOs]），客户端本身不碰操作系统。
 *
 * 看门狗用模块级单例计时器线程，到点即关连接，把被阻塞的读顶出来。
 */
class HelperClient(
    /** 套接字路径 / 命名管道名；默认取 [defaultEndpoint]（系统属性可改）。 */
    val endpoint: String = defaultEndpoint(),
    private val opener: (String) -> HelperLink = { DesktopOs.current.openHelper(it) },
) {
    // Per-instance counter shared by concurrent calls; ids start at 1 and are only used to tag
    // requests.
    private val ids = AtomicLong()

    fun hello(): HelloResult = decode(call("hello"), HelloResult.serializer())

    fun status(): StatusResult = decode(call("status"), StatusResult.serializer())

    fun start(params: JsonObject, timeoutMs: Long = 40_000): StartResult =
        decode(call("start", params, timeoutMs), StartResult.serializer())

    fun stop(graceMs: Int = 3_000): StopResult = decode(
        call("stop", buildJsonObject { put("grace_ms", graceMs) }, graceMs + 10_000L),
        StopResult.serializer()
    )

    // The timeout is waitMs plus 10 seconds, so a long poll can wait on the helper side without
    // tripping the watchdog; for example, waitMs 5000 gives 15000 ms.
    fun logs(after: Long, max: Int = 500, waitMs: Int = 0): LogsResult = decode(
        call("logs", buildJsonObject {
            put("after", after); put("max", max); put("wait_ms", waitMs)
        }, waitMs + 10_000L),
        LogsResult.serializer()
    )

    /**
     * 请求助手卸载。返回 result 的 removed 里列出的清单；回包形状不对时返回空表。
     */
    fun uninstall(): List<String> {
        val r = call("uninstall", timeoutMs = 30_000)
        return runCatching { r.jsonObject["removed"]!!.jsonArray.map { it.jsonPrimitive.content } }
            .getOrElse { emptyList() }
    }

    /**
     * 一次 RPC。失败语义固定：拿不到回包一律 [HelperException]（"timeout"=看门狗到期关了连接；"io"=被动断连）；
     * {ok:false} 的错误码原样透出（[parseResponse]）。返回 result；协议形状不对也算 [HelperException]。
     */
    fun call(method: String, params: JsonObject? = null, timeoutMs: Long = 15_000): JsonElement {
        // If opener throws, its exception leaves call unwrapped and no watchdog is scheduled yet.
        val link = opener(endpoint)
        val fired = AtomicBoolean(false)
        val watchdog: ScheduledFuture<*> = timer.schedule({
            fired.set(true)
            runCatching { link.close() } // 关了→阻塞的读/写立刻异常，锁住的线程被顶出来
        }, timeoutMs, TimeUnit.MILLISECONDS)
        try {
            link.use {
                // The id is taken only after the link has opened.
                val id = ids.incrementAndGet()
                val req = buildJsonObject {
                    put("id", id)
                    put("method", method)
                    if (params != null) put("params", params)
                }
                // 写失败先记下不抛，读失败时再按超时/断连报错。
                val writeError = try {
                    link.output.write((req.toString() + "\n").toByteArray(Charsets.UTF_8))
                    link.output.flush()
                    null
                } catch (e: IOException) {
                    e
                }
                val line = try {
                    // readLine pulls one byte at a time, so the buffer serves those bytes from
                    // memory. Any bytes buffered past the newline are discarded along with the
                    // link.
                    readLine(BufferedInputStream(link.input, 65536), MAX_RESPONSE_BYTES)
                } catch (e: IOException) {
                    // A watchdog close also surfaces as an IOException, so the fired flag is what
                    // tells a timeout apart from a dropped connection. The seconds shown use
                    // integer division: 15000 ms reads as 15, and 1500 ms as 1.
                    if (fired.get()) {
                        throw HelperException("timeout", "后台服务 ${timeoutMs / 1000} 秒没回（$method）")
                    }
                    // The earlier write failure, if any, is reported in place of the read error.
                    throw HelperException("io", "跟后台服务的连接断了：${(writeError ?: e).message}")
                }
                // null means EOF arrived before any byte, so the helper closed the connection
                // without replying.
                if (line == null) {
                    if (fired.get()) {
                        throw HelperException("timeout", "后台服务 ${timeoutMs / 1000} 秒没回（$method）")
                    }
                    val detail = writeError?.let { "（${it.message}）" } ?: ""
                    throw HelperException("io", "后台服务没回话就断开了$detail")
                }
                // Returning inside use closes the link first, then finally cancels the watchdog.
                return parseResponse(line)
            }
        } finally {
            // 正常结束必须取消计时任务——否则每次调用都给计时器线程留一个满时长的挂件。
            watchdog.cancel(false)
        }
    }

    private fun parseResponse(line: String): JsonElement {
        // Both invalid JSON and valid JSON that is not an object end up here as protocol. The
        // message keeps only the first 200 characters of the line.
        val obj = runCatching { helperJson.parseToJsonElement(line).jsonObject }.getOrNull()
            ?: throw HelperException("protocol", "后台服务回的不是 JSON：${line.take(200)}")
        if ((obj["ok"] as? JsonPrimitive)?.booleanOrNull == true) {
            // A missing result becomes JsonNull, which decode will then reject for any result type
            // that needs fields.
            return obj["result"] ?: JsonNull
        }
        val err = obj["error"] as? JsonObject
        // A missing error object, a non-primitive code, or a null code all fall back to PROTOCOL.
        val code = (err?.get("code") as? JsonPrimitive)?.contentOrNull ?: HelperCodes.PROTOCOL
        val msg = (err?.get("message") as? JsonPrimitive)?.contentOrNull ?: "后台服务出错了"
        // If lines is absent, is not an array, or holds a non-primitive, it degrades to an empty
        // list instead of hiding the real error.
        val lines = runCatching { err!!["lines"]!!.jsonArray.map { it.jsonPrimitive.content } }
            .getOrDefault(emptyList())
        throw HelperException(code, msg, lines)
    }

    // Any decoding exception, including missing or mistyped fields, is rethrown as protocol.
    private fun <T> decode(e: JsonElement, s: KSerializer<T>): T = try {
        helperJson.decodeFromJsonElement(s, e)
    } catch (x: Exception) {
        throw HelperException("protocol", "后台服务回的内容认不出：${x.message}")
    }

    companion object {
        /** 套接字/管道：非空白的系统属性优先，否则取 [DesktopOs] 给的平台默认。 */
        fun defaultEndpoint(): String =
            System.getProperty("calvovex.helper.socket")?.takeIf { it.isNotBlank() }
                ?: DesktopOs.current.helperEndpoint

        /**
         * 按字节读一行（不含换行），内存里封顶：读满 [max] 字节还没等到换行就抛 "protocol"。
         * 读到 EOF 时若一个字节都没读到返回 null，否则返回已读部分。
         */
        internal fun readLine(input: InputStream, max: Int): String? {
            val buf = ByteArrayOutputStream(4096)
            val chunk = ByteArray(1)
            while (true) {
                val n = input.read(chunk)
                when {
                    // At EOF, a partial line without its newline is still returned.
                    n < 0 -> return if (buf.size() == 0) null else buf.toString(Charsets.UTF_8)
                    n == 0 -> continue
                    chunk[0].toInt() == 0x0A -> return buf.toString(Charsets.UTF_8)
                    // The newline check runs before the size check, so a line of exactly max bytes
                    // followed by a newline passes. Only the byte at index max, when it is not a
                    // newline, throws.
                    buf.size() >= max -> throw HelperException("protocol", "后台服务回的一行太长")
                    else -> buf.write(chunk[0].toInt())
                }
            }
        }

        /**
         * 32 MiB caps the in-memory reply.
         */
        private const val MAX_RESPONSE_BYTES = 32 * 1024 * 1024

        // 进程级单例计时线程；守护线程，不拦进程退出。
        private val timer: ScheduledExecutorService =
            Executors.newSingleThreadScheduledExecutor { r ->
                Thread(r, "helper-timeout").apply { isDaemon = true }
            }
    }
}
