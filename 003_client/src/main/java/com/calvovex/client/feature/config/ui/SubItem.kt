/*
 * Immutable snapshot of one subscription row, combining its metadata, an optional failure,
 * collapse, expand and refresh flags, and its nodes.
 */
package com.calvovex.client.feature.config.ui

data class SubItem(
    val id: String,
    val name: String,
    val nodeCount: Int,
    val traffic: String?,
    val expire: String?,
    val failure: SubFailure?,
    val collapsed: Boolean,
    val expanded: Boolean,
    val refreshing: Boolean,
    val nodes: List<NodeItem>,
)
