/*
 * Holds an immutable snapshot of what the configuration list screen shows. Updates make a copy
 * with changed fields.
 */
package com.calvovex.client.feature.config.ui

import com.calvovex.client.core.engine.ConnectTarget

// 列表分组：mine + subs + chains（个人/订阅/链）。
// selected：当前选中的 target。
data class ConfigListState(
    val email: String?,
    val services: List<SvcItem>,
    val servicesLoading: Boolean = false,
    val chains: List<ChainItem> = emptyList(),
    val mine: List<NodeItem> = emptyList(),
    val mineExpanded: Boolean = false,
    val subs: List<SubItem> = emptyList(),
    val selected: ConnectTarget? = null,
    // 是否按延迟排序，默认关闭。
    val sortByLatency: Boolean = false,
) {
    /**
     * True only when mine, subs and chains are all empty. Services are not checked, so a state
     * with services but none of the others still counts as empty.
     */
    val empty: Boolean get() = mine.isEmpty() && subs.isEmpty() && chains.isEmpty()
}
