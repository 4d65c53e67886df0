/*
 * Immutable check screen state: named steps, masked field pairs, two optional buttons.
 */
package com.calvovex.client.feature.config.ui

data class ImportedCheckState(
    val name: String,
    val steps: List<CheckStep>,
    val mask: List<Pair<String, String>>,   // 遮罩字段表
    val left: CheckButton?,
    val right: CheckButton?,
)
