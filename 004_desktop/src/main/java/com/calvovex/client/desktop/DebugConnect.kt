/*
 * Runs a one-shot debug connection from command-line flags. fromArgs reads the flags, writes the
 * chosen mode and route list into the shared core options, and parses the profile file. connect
 * and disconnect share one lazily created engine under a mutex, post status updates to the
 * notifier and print the outcome to the console.
 */
package com.calvovex.client.desktop

import com.calvovex.client.desktop.runner.DesktopMode
import com.calvovex.client.engine.ServiceRequest
import com.calvovex.client.engine.profile.ConnectProfile
import com.calvovex.client.importer.routing.RoutingMode
import com.calvovex.client.platform.ConnectionStatus
import java.io.File
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 调试连接：用导入的配置直连一次，把结果 / 错误打到控制台。
 * `--connect-profile <path>` 触发，配合 `--connect-mode proxy|local` 选接入方式（默认 TUN）。
 */
class DebugConnect(private val host: DesktopHost, private val profile: ConnectProfile) {
    /**
     * Created on first use, so connect and disconnect reuse the same engine.
     */
    private val engine by lazy { host.core.newEngine() }
    private val mutex = Mutex()

    /**
     * The mutex keeps a connect and a disconnect from interleaving on the engine.
     */
    suspend fun connect() = mutex.withLock {
        host.notifier.status(ConnectionStatus(ConnectionStatus.Phase.Connecting, "正在连接 · ${profile.name}"))
        val started = System.currentTimeMillis()
        // A thrown error becomes a failed Result, so it reaches the failure branch instead of
        // escaping.
        val report = runCatching {
            engine.connectService(ServiceRequest(profile = profile, mode = RoutingMode.GLOBAL))
        }
        val dur = System.currentTimeMillis() - started
        val r = report.getOrNull()
        // Only the exact result "connected" counts as success; a thrown error leaves r null.
        if (r != null && r.result == "connected") {
            // 连上了 → 显示本次接入实际拉起的模式
            val modeLabel = when (host.core.launcher.activeMode) {
                DesktopMode.TUN -> "全局"
                DesktopMode.SYSTEM_PROXY -> "系统代理 127.0.0.1:${host.core.launcher.localPort}"
                else -> "本机端口 127.0.0.1:${host.core.launcher.localPort}"
            }
            host.notifier.status(ConnectionStatus(ConnectionStatus.Phase.Connected, "已连接 · ${profile.name} · 出口 ${r.exit?.actual ?: "?"} · $modeLabel"))
            // If the probe throws, no other VPN is reported.
            val vpns = runCatching { host.netProbe.read().otherVpn }.getOrDefault(emptyList())
            val vpnNote = if (vpns.isEmpty()) "" else "，电脑上还开着别的 VPN（${vpns.joinToString()}）"
            println("CalvoVex 调试连接：已连接，出口 ${r.exit?.actual}，$modeLabel，用了 $dur ms$vpnNote")
        } else {
            // The first non-null value wins: core error message, then error code, then exception
            // message, then "?". For example, when r is null and the exception says "timeout", the
            // reason is "timeout".
            val why = r?.coreError?.message ?: r?.errorCode ?: report.exceptionOrNull()?.message ?: "?"
            host.notifier.status(ConnectionStatus(ConnectionStatus.Phase.Failed, "没连上 · $why"))
            println("CalvoVex 调试连接：没连上（$why）")
        }
    }

    suspend fun disconnect() = mutex.withLock {
        // Errors are ignored, so the Disconnected status is posted either way.
        runCatching { engine.disconnect("user") }
        host.notifier.status(ConnectionStatus(ConnectionStatus.Phase.Disconnected, DesktopStrings.STATUS_DISCONNECTED))
    }

    companion object {
        /** 带 `--connect-profile` 时返回一个调试连接器，否则 null。 */
        fun fromArgs(args: List<String>, host: DesktopHost): DebugConnect? {
            val file = fromArgsOpt(args, "--connect-profile") ?: return null
            // A missing or unknown value selects TUN.
            val mode = when (fromArgsOpt(args, "--connect-mode")) {
                "proxy" -> DesktopMode.SYSTEM_PROXY
                "local" -> DesktopMode.LOCAL_PORT
                else -> DesktopMode.TUN
            }
            // `--connect-route a,b,c`：逗号分隔的路由名单，去掉空白和空项
            val route = fromArgsOpt(args, "--connect-route")?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }.orEmpty()
            host.core.options = host.core.options.copy(mode = mode, tunRouteOnly = route)
            return DebugConnect(host, ConnectProfile.parse(File(file).readText()))
        }
        /**
         * Uses the first occurrence of the flag; a flag in last position yields null.
         */
        private fun fromArgsOpt(args: List<String>, name: String) = args.indexOf(name).let { if (it >= 0) args.getOrNull(it + 1) else null }
    }
}
