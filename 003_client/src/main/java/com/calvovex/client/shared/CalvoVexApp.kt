/*
 * Wraps the app root in composition locals, so composables under AppRoot can reach the platform
 * host and a QR encoder from the same AppGraph.
 */
package com.calvovex.client.shared

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf

import com.calvovex.client.AppGraph
import com.calvovex.client.feature.export.LocalQrEncoder
import com.calvovex.client.platform.PlatformHost
import com.calvovex.client.platform.QrMatrix
import com.calvovex.client.ui.AppRoot

/**
 * 各端壳子进入应用层根的统一入口：提供 [LocalPlatformHost] 和 [LocalQrEncoder]，再渲染 [AppRoot]。
 * 未被 [CalvoVexApp] 包起来时读取 [LocalPlatformHost] 会直接报错。
 */
val LocalPlatformHost: ProvidableCompositionLocal<PlatformHost> = staticCompositionLocalOf {
    error("没有 PlatformHost：各端的壳要用 CalvoVexApp(graph) 包起来")
}

@Composable
fun CalvoVexApp(graph: AppGraph) {
    // The lambda reads graph.host.qr on each call instead of capturing it, and remember keeps one
    // lambda instance across recompositions.
    val encode: (String) -> QrMatrix? = remember(graph) { { text: String -> graph.host.qr.encode(text) } }
    CompositionLocalProvider(
        LocalPlatformHost  provides graph.host,
        LocalQrEncoder     provides encode,   // 按 graph 记住，graph 变了才换编码器
    ) {
        // AppRoot stays inside the provider block, because reading LocalPlatformHost outside it
        // hits the error default.
        AppRoot(graph)
    }
}
