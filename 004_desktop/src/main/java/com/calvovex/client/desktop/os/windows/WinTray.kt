/*
 * Shows a Windows tray icon from Compose. The painter is drawn to a 16×16 AWT image, and one
 * WinTrayIcon is created and kept for the composable's lifetime. That tray is added on entry,
 * updated with the current icon and tooltip after each recomposition, and removed on dispose. Each
 * incoming title/text pair becomes a notification.
 */
package com.calvovex.client.desktop.os.windows

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.toAwtImage
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.calvovex.client.desktop.TrayEntry
import java.awt.GraphicsEnvironment
import kotlinx.coroutines.flow.Flow

@Composable
fun WinTray(
    icon: Painter,
    tooltip: String,
    entries: List<TrayEntry?>,
    onAction: () -> Unit,
    messages: Flow<Pair<String, String>>,
) {
    // 托盘只建一次，菜单与回调始终取最新值。
    val latestEntries by rememberUpdatedState(entries)
    val latestOnAction by rememberUpdatedState(onAction)

    // The image is re-rendered only when the painter changes. Density comes from the screen scale,
    // so at scaleX 1.5 the image is rendered at density 1.5.
    val awtIcon = remember(icon) { icon.toAwtImage(screenDensity(), LayoutDirection.Ltr, Size(16f, 16f)) }
    // 不带键：tray 实例保持稳定，菜单与回调经 rememberUpdatedState 读最新值。
    val tray = remember {
        WinTrayIcon(awtIcon, tooltip, { latestOnAction() }, { latestEntries })
    }
    // The tooltip passed to the constructor is only the initial one, so later values reach the
    // tray only through this update.
    SideEffect { tray.update(awtIcon, tooltip) }

    // With a Unit key, the icon is added once and removed when the composable leaves composition.
    DisposableEffect(Unit) {
        tray.add()
        onDispose { tray.remove() }
    }
    // 把收到的消息以通知气泡显示。
    LaunchedEffect(Unit) {
        // Keyed on Unit, so a different messages flow passed later is not collected. Collection is
        // cancelled on dispose.
        messages.collect { (title, text) -> tray.notify(title, text) }
    }
}

private fun screenDensity(): Density {
    val config = GraphicsEnvironment.getLocalGraphicsEnvironment().defaultScreenDevice.defaultConfiguration
    // Only the horizontal scale is used and font scale is fixed at 1. For example, scaleX 1.25
    // gives density 1.25.
    return Density(config.defaultTransform.scaleX.toFloat(), 1f)
}
