/*
 * Holds two Compose-observable nullable slots, the open sheet and the open confirm dialog; null
 * means none.
 */
package com.calvovex.client.feature.config.ui

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** 纯 UI 状态:当前打开的弹层 + 当前确认框。 */
@Stable
class ConfigUi {
    var sheet: ConfigSheet? by mutableStateOf(null)
    var dialog: ConfigDialog? by mutableStateOf(null)
}
