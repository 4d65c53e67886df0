package com.calvovex.client.feature.config.ui

import androidx.compose.ui.text.AnnotatedString
import com.calvovex.client.feature.config.data.Latency

/** 链路节点选择面板的一行 */
data class HopRow(
    val key: String,
    val name: String,
    val sub: AnnotatedString,
    val latency: Latency?,
)
