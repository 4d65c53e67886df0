package com.calvovex.client.feature.config.ui

import com.calvovex.client.core.ui.icons.NmIcon

/**
 * 检测按钮：文字、可选图标与点击回调。
 */
data class CheckButton(val text: String, val icon: NmIcon?, val onClick: () -> Unit)
