package com.calvovex.client.feature.check

/**
 * 可達性マトリックス本体.
 * @param title ヘッダ
 * @param columns 列見出し
 * @param rows 行
 * @param legend 凡例を出すか
 * @param emptyNote 行が無い時の注記
 */
data class MatrixUi(
    val title: String,
    val columns: List<Int>,
    val rows: List<MatrixRowUi>,
    val legend: Boolean,
    val emptyNote: String? = null,
)
