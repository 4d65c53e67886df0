/*
 * Immutable import preview snapshot: parsed rows, the set of checked rows, skipped entries and an
 * in-progress flag.
 */
package com.calvovex.client.feature.config.ui

data class ImportPreviewState(
    val source: ImportSource,
    val headline: String,
    val summary: String,
    val rows: List<PreviewRow>,
    val checked: Set<Int>,           // 选中行
    val skips: List<PreviewSkip>,    // 跳过项
    val importing: Boolean = false,
    val chainsNote: String? = null,
)
