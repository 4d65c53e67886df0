package com.calvovex.client.feature.check

/**
 * 一行 情報.
 * @param name 項目名
 * @param value 値
 * @param state 状態区分
 */
data class CkRowUi(val name: String, val value: String, val state: CkState)
