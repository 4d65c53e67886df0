/*
 * Tracks whether the machine is online and which network it is on by reading JSON lines from a
 * long-running helper `netwatch` process. Construction runs a one-shot probe to seed the online
 * flag and the last network id, then starts a daemon thread that parses each line and passes it to
 * the synchronized `apply`. `lastId` and `currentNetworkId` are shared between that thread and
 * callers, so both are volatile.
 */
package com.calvovex.client.desktop.os.windows

import com.calvovex.client.platform.NetworkMonitor
import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.Collections
import java.util.UUID
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * NetworkMonitor 的 Windows 实现：
 * 起长驻 `helper.exe netwatch`（stdout 逐行 JSON），每行 → StateFlow online；
 * 行里的网络 id 变了就换 networkId 并发 [switches]。
 *
 * 事件驱动：helper 有变化就吐一行，JVM 这边只读流。
 */
class WinNetwork(private val cli: WinHelperCli) : NetworkMonitor {

    /**
     * Must be declared before `_online` and `lastId`, which read it during construction. It is
     * null when the probe fails, so the state then starts as online with no known network.
     */
    private val initial = once()
    private val _online = MutableStateFlow(initial?.online ?: true)
    override val online: StateFlow<Boolean> = _online.asStateFlow()

    /**
     * There is no replay, so a collector only sees switches made after it subscribes. The 8-slot
     * buffer lets `tryEmit` succeed without suspending unless slow collectors have filled it, in
     * which case the event is dropped.
     */
    private val _switches = MutableSharedFlow<Long>(extraBufferCapacity = 8)
    override val switches: SharedFlow<Long> = _switches.asSharedFlow()

    @Volatile
    private var lastId: String? = initial?.takeIf { it.online }?.id
    @Volatile
    private var currentNetworkId: String = newId()

    init {
        // Placed after the field declarations so every field is set before the watcher thread can
        // call `apply`.
        Thread(::watchLoop, "netwatch").apply { isDaemon = true; start() }
    }

    override val networkId: String get() = currentNetworkId

    // 长驻 netwatch 进程：每行 JSON 解析成 [WinNetState] 入 [apply]；进程死 / EOF 等 3 秒后重起。
    private fun watchLoop() {
        while (true) {
            try {
                val p = ProcessBuilder(cli.exe.path, "netwatch")
                    // 不收 stderr
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start()
                p.inputStream.bufferedReader().useLines { lines ->
                    lines.forEach { ln -> parse(ln)?.let(::apply) }
                }
                p.waitFor()
            } catch (_: InterruptedException) {
                return // 线程被 interrupt → 干净退出
            } catch (_: Exception) {
                /* helper 缺失/崩了：等下轮重试 */
            }
            try { Thread.sleep(3_000) } catch (_: InterruptedException) { return }
        }
    }

    private fun parse(line: String): WinNetState? =
        runCatching { WinHelperCli.lenientJson.decodeFromString(WinNetState.serializer(), line.trim()) }.getOrNull()

    @Synchronized
    private fun apply(st: WinNetState) {
        _online.value = st.online
        val id = st.id?.takeIf { st.online } // 离线没网络，标识不算数
        val before = lastId
        lastId = id
        // Example: with lastId "A", an online line with id "B" gives a new networkId and one
        // switches event. An offline line clears lastId, so a later online line with "A" only
        // rotates networkId, because before is then null.
        when {
            // 网络换了 → 换 networkId，并跳一下 [switches]
            id != null && before != null && id != before -> {
                currentNetworkId = newId()
                _switches.tryEmit(System.currentTimeMillis())
            }
            // 首见（从离线上线）→ 仅换 networkId，不发 [switches]
            id != null && before == null -> currentNetworkId = newId()
            else -> Unit // 没网 / 同网络：不换 id
        }
    }

    private fun once(): WinNetState? = runCatching {
        val r = cli.run("netwatch", "--once", timeoutSec = 10)
        // The last non-blank output line is taken as the state; with no such line it parses an
        // empty string, which fails and yields null.
        if (r.ok) parse(r.out.lines().lastOrNull { it.isNotBlank() } ?: "") else null
    }.getOrNull()

    /**
     * Each call spawns a new one-shot probe that can take up to 10 seconds, and falls back to the
     * streamed value when the probe fails.
     */
    override fun currentOnline(): Boolean = once()?.online ?: _online.value

    // UUID 去横线取前 16 位。
    private fun newId(): String = UUID.randomUUID().toString().replace("-", "").take(16)

    companion object {
        /**
         * 纯 Java 探测：已启用、非回环、非虚拟、且不是本应用 TUN 网卡的接口，
         * 各取非链路本地的 IPv4，拼成排序后的 `name=ip,ip;...`；没有则 null。
         */
        fun javaProbe(): String? = runCatching {
            NetworkInterface.networkInterfaces().toList()
                .filter { it.isUp && !it.isLoopback && !it.isVirtual }
                .filterNot {
                    it.name.equals("CalvoVex", ignoreCase = true) ||
                        (it.displayName ?: "").contains("sing-tun", ignoreCase = true) ||
                        (it.displayName ?: "").equals("CalvoVex", ignoreCase = true)
                }
                .mapNotNull { nif ->
                    val v4 = Collections.list(nif.inetAddresses)
                        .filter { it is Inet4Address && !it.isLinkLocalAddress }
                        .map { it.hostAddress }
                        .sorted()
                    if (v4.isEmpty()) null else nif.name + "=" + v4.joinToString(",")
                }
                .sorted()
                .joinToString(";")
                .ifEmpty { null }
        }.getOrNull()
    }
}
