package com.calvovex.client.engine

import com.calvovex.client.engine.net.CoreNet
import com.calvovex.client.engine.net.NetRequest
import com.calvovex.client.engine.profile.ConnectProfile
import com.calvovex.client.engine.runner.ConnectionLog
import com.calvovex.client.engine.runner.CoreLogBuffer
import com.calvovex.client.engine.runner.LogScrub
import com.calvovex.client.engine.runner.SanitizedLine
import com.calvovex.client.platform.CoreExit
import com.calvovex.client.platform.CoreRunner

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/** 排查日誌預設顯示的分鐘數。 */
internal const val LOG_SHOW_MINUTES = 30

/**
 * 線上連接管理:連接會話、核心退出處理、隧道內測速、流量與日誌查詢、關閉。
 * 單一 Mutex 序列化會話變更。
 */
class ConnectEngine(
    private val runner: CoreRunner,
    private val net: CoreNet,
    elog: (String) -> Unit = {},
    private val scope: CoroutineScope,
    private val stopNow: (() -> Unit)? = null,
    @Volatile private var networkUsable: () -> Boolean = { true },
) {
    private val mutex = Mutex()
    private val _events = MutableSharedFlow<CoreEvent>(
        replay = 32,
        extraBufferCapacity = 32,
    )

    private val _status = MutableStateFlow<CoreStatus>(CoreStatus.Idle)

    /** 排查日誌:核心輸出的記憶體緩衝。 */
    val log: CoreLogBuffer = CoreLogBuffer()
    @Volatile private var session: Session? = null
    /** 斷開後日誌仍保留;此集限制它能引用的身分字串。 */
    @Volatile private var lastKeep: Set<String> = emptySet()
    private val connLog = ConnectionLog(elog)

    /**
     * 隧道內測速:經出口拉一個檔,回傳吞吐(Mbps);未連或請求失敗回 null。
     */
    suspend fun speedTest(url: String, timeoutMs: Long = 15_000): Double? {
        val sess = session ?: return null
        return try {
            val r = net.fetch(
                NetRequest(url, timeoutMs, via(sess.local.proxy), omitDns = true),
            )
            // Throughput counts only the time after the first byte, and the divisor is at least 1
            // ms so it never divides by zero. Bytes times 8 per ms gives kbit/s, so 5,000,000
            // bytes over 4,000 ms is 10,000 kbit/s, or 10 Mbps.
            val mbps = r.bodyBytes * 8.0 / (r.totalMs - r.firstByteMs).coerceAtLeast(1)
            mbps / 1000
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
    }

    /** 流量統計:經 clash 取累計位元組;未連回 null。 */
    suspend fun totals(): Pair<Long, Long>? = session?.clash?.totals()

    /** 當前排查日誌(清理後,最近 [minutes] 分鐘;未連時以 lastKeep 過濾)。 */
    fun coreLog(minutes: Int = LOG_SHOW_MINUTES): Pair<List<SanitizedLine>, Boolean> =
        connLog.recent(minutes, session?.keep ?: lastKeep)

    /**
     * 核心非預期退出:清會話、以 lastKeep 清理日誌尾部、發 CoreExited 與
     * Disconnected 事件。會話已清(如 close())則不做事。
     */
    internal suspend fun onCoreExit(exit: CoreExit) = mutex.withLock {
        // A cleared session means close() or an earlier exit already handled it, so events are
        // never sent twice.
        if (session == null) return@withLock
        session = null
        _status.value = CoreStatus.Idle
        emit(
            CoreEvent.CoreExited(
                exitCode = exit.exitCode,
                tail = log.tail(20).map { LogScrub.scrub(it, lastKeep) },
                reason = exit.reason,
            ),
        )
        emit(CoreEvent.Disconnected("error"))
    }

    /** 給儀表盤「流量/節點/當前接續點」用的本機狀態快照。 */
    suspend fun runningCore(): RunningCore? {
        val sess = session ?: return null
        // A hop chain takes priority for the label. Otherwise the "proxy" selection is used, then
        // the inUse tag.
        val inUse = sess.hops?.let { "hop-${it.hops.size}" }
            ?: (sess.clash.selected("proxy") ?: sess.inUse?.tag)
        return RunningCore(
            sess.subject, sess.profile?.serviceId, sess.hops?.hops, sess.local, sess.clash,
            log, outboundTags(sess.built.json), inUse,
        )
    }

    /** 產生配置中 outbounds/endpoints 的 tag 集。 */
    private fun outboundTags(config: JsonObject): Set<String> = buildSet {
        for (key in listOf("outbounds", "endpoints")) {
            (config[key] as? JsonArray)?.forEach { item ->
                (item as? JsonObject)?.get("tag")
                    ?.let { it as? JsonPrimitive }
                    ?.contentOrNull
                    ?.let { add(it) }
            }
        }
    }

    fun close() {
        // When stopNow is given it returns Unit, so the launch is skipped. Otherwise
        // NonCancellable lets runner.stop() run even if the scope is being cancelled.
        stopNow?.invoke() ?: scope.launch(NonCancellable) { runner.stop() }
        // Clearing the session without the mutex makes any later onCoreExit return early, so
        // closing emits no exit events.
        session = null
        _status.value = CoreStatus.Idle
    }

    private fun emit(e: CoreEvent) {
        // With slow subscribers and a full buffer, tryEmit returns false and the event is dropped.
        _events.tryEmit(e)
    }

    private fun keepSet(p: ConnectProfile): Set<String> =
        p.entries.flatMap { it.ipv4 + it.ipv6 }.toSet()
}
