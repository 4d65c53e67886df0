package com.calvovex.client.core.ui.components

import com.calvovex.client.core.ui.icons.NmIcon

/**
 * 主 Tab 标识 + 每个 Tab 对应的图标。
 */
enum class MainTab(val icon: NmIcon) {
    /**
     * Declaration order fixes each tab's ordinal and its position in entries.
     */
    Services(NmIcon.Layers),
    Config(NmIcon.Network),
    Tickets(NmIcon.Msg),
    Me(NmIcon.User),
}
