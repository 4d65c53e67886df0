/*
 * Read-only query of whether the app is in the foreground and which targets are showing.
 */
package com.calvovex.client.core.notify

/**
 * 导航页前台态只读抽象，用于判定当前停留页面。
 */
interface ScreenState {
    fun foreground(): Boolean
    fun showing(target: NotifyTarget): Boolean
}
