package com.calvovex.client.feature.config.ui

/** 链路节点选择器的状态 */
data class HopPickerState(
    val title: String,
    val subtitle: String,
    val query: String,
    val groups: List<PickGroup>,
)
