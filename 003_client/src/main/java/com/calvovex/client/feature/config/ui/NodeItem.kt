package com.calvovex.client.feature.config.ui

import com.calvovex.client.feature.config.data.Latency

/** 节点信息 UI 模型 */
data class NodeItem(
    val id: String,
    val name: String,
    val proto: String,
    val address: String,
    val latency: Latency?,
)
