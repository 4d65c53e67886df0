package com.calvovex.client.feature.config.ui

import com.calvovex.client.feature.config.data.Latency

/** 链列表项展示模型 */
data class ChainItem(
    val id: String,
    val title: String,
    val subtitle: String,
    val latency: Latency?,
    val broken: Boolean = false,
)
