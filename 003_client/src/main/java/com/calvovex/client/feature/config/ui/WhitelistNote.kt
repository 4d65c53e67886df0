package com.calvovex.client.feature.config.ui

/** 白名单提示（标题、正文与跳转回调）。 */
data class WhitelistNote(
    val title: String,
    val text: String,
    val onGo: () -> Unit,
)
