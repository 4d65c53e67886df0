/*
 * Exposes a Compose helper that gives callers a copy lambda, which forwards the text and its
 * sensitive flag to the current platform host's clipboard.
 */
package com.calvovex.client.core.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.calvovex.client.shared.LocalPlatformHost

/**
 * 返回一个复制函数 (text, sensitive)，经当前宿主的剪贴板写入；随宿主变化重建。
 */
@Composable
fun rememberCopy(): (String, Boolean) -> Unit {
    val host = LocalPlatformHost.current
    return remember(host) {
        { text: String, sensitive: Boolean -> host.clipboard.copy(text, sensitive) }
    }
}
