package com.calvovex.client.feature.config.ui

import com.calvovex.client.core.engine.ConnectTarget

/** One subscription's detail. */
data class SubDetailState(
    val id: String,
    val name: String,
    val used: String?,
    val totalLine: String?,
    val usedFraction: Float?,   // null = unknown
    val expire: String?,
    val interval: Int?,
    val lastUpdate: String?,
    val resultOk: Boolean,
    val resultText: String,
    val failure: SubFailure?,
    val refreshing: Boolean,
    val nodes: List<NodeItem>,
    val expanded: Boolean,
    val selected: ConnectTarget?,
)
