/*
 * Keeps the foreground flag and the current targets in volatile fields, so values written on one
 * thread are visible to readers on others. A target counts as showing only when the app is in the
 * foreground and the target is in the current set.
 */
package com.calvovex.client.core.notify

/**
 * 追踪主界面前台态与当前导航页（[NotifyTarget]），是对外开放的 [ScreenState] 实现。
 */
class ScreenTracker : ScreenState {

    @Volatile var isForeground: Boolean = false
        private set
    @Volatile var current: Set<NotifyTarget> = emptySet()
        private set

    fun setForeground(value: Boolean) { isForeground = value }

    fun setCurrent(targets: Set<NotifyTarget>) { current = targets }

    override fun foreground(): Boolean = isForeground

    override fun showing(target: NotifyTarget): Boolean = isForeground && target in current
}
