package com.calvovex.client.desktop

/** 托盘菜单项：文字 + 点击动作；列表里的 null 是分隔线。 */
class TrayEntry(val text: String, val onClick: () -> Unit)
