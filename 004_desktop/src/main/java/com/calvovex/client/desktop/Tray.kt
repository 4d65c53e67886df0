/*
 * Builds the desktop client's system tray, whose icon color, tooltip and first menu item follow
 * the current connection state. DesktopTray gets a ConnectionStatus from trayStatus, which reads
 * four state flows and, for a connected engine, asks targetName for a display name. colorOf then
 * maps the status phase to the icon color. The same entry list feeds either WinTray on Windows or
 * the Compose Tray node on other platforms, and only the latter path forwards notifier messages as
 * native notifications.
 */
package com.calvovex.client.desktop

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.Notification
import androidx.compose.ui.window.Tray
import androidx.compose.ui.window.isTraySupported
import androidx.compose.ui.window.rememberTrayState

import com.calvovex.client.AppGraph
import com.calvovex.client.core.engine.ConnectTarget
import com.calvovex.client.core.engine.EngineState
import com.calvovex.client.core.engine.ResolvedTarget
import com.calvovex.client.core.model.ServiceSummary
import com.calvovex.client.desktop.os.windows.WinTray
import com.calvovex.client.desktop.sys.HostOs
import com.calvovex.client.feature.services.productName
import com.calvovex.client.platform.ConnectionStatus
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.product_proxy
import com.calvovex.client.resources.service_no

import org.jetbrains.compose.resources.stringResource

/**
 * 系统托盘集成：提供"连接 / 断开 / 打开窗口 / 退出"，并随连接状态重绘图标+tooltip。
 * 不支持托盘的平台不组合托盘。
 */
@Composable
fun ApplicationScope.DesktopTray(
    host: DesktopHost,
    graph: AppGraph,
    actions: TrayActions,
    onOpen: () -> Unit,
    onQuit: () -> Unit,
) {
    // 同步托盘可用性给诊断；不支持托盘时直接返回。
    host.notifier.trayAvailable = isTraySupported
    // The availability flag is written before this early return, so diagnostics see it even when
    // no tray is composed.
    if (!isTraySupported) return
    val status = trayStatus(host, graph)
    // The icon is keyed on the phase alone, so it is rebuilt when the phase changes but not when
    // only the label text changes.
    val icon = remember(status.phase) { LogoMark(color = colorOf(status.phase)) }
    // Connecting counts as busy, so the first item offers disconnect while a connection attempt is
    // still in progress.
    val isBusy =
        status.phase == ConnectionStatus.Phase.Connected ||
            status.phase == ConnectionStatus.Phase.Connecting
    val tooltip = "CalvoVex · ${status.label}"
    val connectLabel = if (isBusy) DesktopStrings.TRAY_DISCONNECT else DesktopStrings.TRAY_CONNECT
    val connectAction: () -> Unit = { if (isBusy) actions.disconnect() else actions.connect(onOpen) }
    // 纯数据菜单项，null 为分隔符；WinTray 与 Tray 节点共用。
    val entries = listOf(
        TrayEntry(connectLabel, connectAction),
        TrayEntry(DesktopStrings.TRAY_OPEN, onOpen),
        null,
        TrayEntry(DesktopStrings.TRAY_QUIT, onQuit),
    )
    // Windows 使用 WinTray 渲染托盘。
    if (HostOs.current == HostOs.WINDOWS) {
        // Returning here skips rememberTrayState and the collector below, so on Windows the
        // notifier messages are passed to WinTray instead.
        WinTray(icon, tooltip, entries, onOpen, host.notifier.messages)
        return
    }
    // 其它平台：Tray 节点 + 原生通知。
    val trayState = rememberTrayState()
    // With Unit as the key, the collector starts once and sends each title/body pair as a
    // notification for as long as the tray stays composed.
    LaunchedEffect(Unit) {
        host.notifier.messages.collect { (title, body) -> trayState.sendNotification(Notification(title, body)) }
    }
    Tray(icon = icon, state = trayState, tooltip = tooltip, onAction = onOpen) {
        entries.forEach { e -> if (e == null) Separator() else Item(e.text, onClick = e.onClick) }
    }
}

@Composable
private fun trayStatus(host: DesktopHost, graph: AppGraph): ConnectionStatus {
    val state by graph.connection.state.collectAsState()
    val services by graph.services.services.collectAsState()
    val resolved by graph.connection.resolved.collectAsState()
    val debug by host.notifier.state.collectAsState()
    return when (val s = state) {
        is EngineState.Connecting -> ConnectionStatus(ConnectionStatus.Phase.Connecting, DesktopStrings.STATUS_CONNECTING)
        is EngineState.Connected -> {
            // A null name leaves the label as the plain connected text, with no " · " suffix.
            val name = targetName(s.target, services, resolved)
            ConnectionStatus(ConnectionStatus.Phase.Connected, DesktopStrings.STATUS_CONNECTED + (name?.let { " · $it" }.orEmpty()))
        }
        // When the engine is idle or failed, any non-Disconnected status published by the notifier
        // wins; for example, a Failed phase there gives a red icon with its own label instead of
        // the disconnected text.
        EngineState.Idle, is EngineState.Failed ->
            if (debug.phase != ConnectionStatus.Phase.Disconnected) {
                debug
            } else {
                ConnectionStatus(ConnectionStatus.Phase.Disconnected, DesktopStrings.STATUS_DISCONNECTED)
            }
    }
}

@Composable
private fun targetName(target: ConnectTarget, services: List<ServiceSummary>?, resolved: ResolvedTarget?): String? =
    if (target is ConnectTarget.Service) {
        // The product name comes from the matching summary, falling back to the proxy product
        // string when the list is null or lacks the id; the service-number text is appended either
        // way.
        val svc = services?.find { it.id == target.serviceId }
        "${svc?.let { productName(it.type) } ?: stringResource(Res.string.product_proxy)} ${stringResource(Res.string.service_no, target.serviceId)}"
    } else {
        // The resolved title is used only when it belongs to this same target; otherwise the
        // result is null.
        resolved?.takeIf { it.target == target }?.title
    }

/** 托盘状态点色(ARGB)：断开/未连接-灰、连接中-橙、已连接-绿、失败-红。 */
private fun colorOf(p: ConnectionStatus.Phase): Color = when (p) {
    ConnectionStatus.Phase.Disconnected -> Color(0xFF8B949E)
    ConnectionStatus.Phase.Connecting -> Color(0xFFF59E0B)
    ConnectionStatus.Phase.Connected -> Color(0xFF16A34A)
    ConnectionStatus.Phase.Failed -> Color(0xFFDC2626)
}
