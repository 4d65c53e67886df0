package com.calvovex.client.feature.check

import androidx.compose.ui.text.AnnotatedString

/**
 * 可達性マトリックス1行分.
 * @param name 確認対象表記
 * @param cells セルごとの成否
 * @param inUse 使用中の値／不明は null
 * @param note 行末コメント
 * @param noteBad コメントを不良として扱うか
 */
data class MatrixRowUi(
    val name: String,
    val cells: List<Boolean?>,
    val inUse: Int?,
    val note: AnnotatedString,
    val noteBad: Boolean = false,
)
