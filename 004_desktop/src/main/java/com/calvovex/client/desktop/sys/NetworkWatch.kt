/*
 * Tracks connectivity by polling a probe function on a daemon thread. The constructor calls probe
 * twice, once for the initial online value and once for last, then starts a loop that sleeps
 * periodMs and calls tick. tick compares the new probe value with last, updates online, and on a
 * change between two non-null values replaces networkId and emits a timestamp on switches.
 * networkId and last are volatile because the poll thread writes them and other threads read them.
 */
package com.calvovex.client.desktop.sys

import com.calvovex.client.platform.NetworkMonitor
import java.util.UUID
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 *「网络在不在、有没有切过」——Desktop 的 [NetworkMonitor]。
 *
 * 后台线程每 [periodMs] 调一次 [probe]：返 null = 离线（[online] 假）。
 * 探出的值跟上次不同 = 切了网络 → 换 [networkId] + 往 [switches] 扔个事件；
 * 从离线回到在线只换 [networkId]。
 */
internal class NetworkWatch(
    private val probe: () -> String?,
    private val periodMs: Long = 3000,
) : NetworkMonitor {

    private val _online = MutableStateFlow(probe() != null)
    override val online: StateFlow<Boolean> = _online.asStateFlow()

    /**
     * tryEmit never suspends; once 8 events are buffered for a slow collector, further switch
     * events are dropped.
     */
    private val _switches = MutableSharedFlow<Long>(extraBufferCapacity = 8)
    override val switches: SharedFlow<Long> = _switches.asSharedFlow()

    /** 上次探出的值。 */
    @Volatile private var last: String? = probe()
    @Volatile override var networkId: String = newId()
        private set

    init {
        Thread({
            // An interrupt ends the loop; any other exception from probe is skipped, and the next
            // period tries again.
            while (true) try { Thread.sleep(periodMs); tick() } catch (_: InterruptedException) { break } catch (_: Exception) { /* 这次探测出错就跳过 */ }
        }, "network-watch").apply { isDaemon = true }.start()
    }

    private fun tick() {
        val now = probe()
        val before = last
        last = now
        _online.value = now != null
        // Example: "a" → "b" gives a new id plus an event; "a" → null → "b" only gives a new id
        // when the connection returns.
        if (now != null && before != null && now != before) {
            networkId = newId()
            _switches.tryEmit(System.currentTimeMillis())   // 切了网络 → 通知
        } else if (now != null && before == null) {
            networkId = newId()                             // 刚连上
        }
    }

    private fun newId(): String = UUID.randomUUID().toString().replace("-", "").take(16)

    /**
     * Probes on the caller's thread and leaves last, online and networkId unchanged.
     */
    override fun currentOnline(): Boolean = probe() != null
}
