package com.calvovex.client.feature.config.ui

/** A line in the import preview. */
data class PreviewRow(
    val index: Int,
    val name: String,
    val proto: String,
    val address: String,
    val duplicateOf: String?,
)
