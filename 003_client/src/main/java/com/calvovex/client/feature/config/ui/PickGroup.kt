/*
 * Groups keyed, titled PickRow entries with a hidden count and an expanded flag.
 */
package com.calvovex.client.feature.config.ui

data class PickGroup(
    val key: String,
    val title: String,
    val rows: List<PickRow>,
    val hidden: Int,
    val expanded: Boolean,
)
