package com.calvovex.client.desktop

import java.awt.Desktop
import java.awt.Window
import java.awt.desktop.AppHiddenEvent
import java.awt.desktop.AppHiddenListener
import java.awt.event.ComponentEvent
import java.awt.event.ComponentListener
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Mirrors whether a window is in the foreground into [state].
 *
 *  - Foreground: window gains focus, is deiconified or shown, or the app is unhidden.
 *  - Background: window is iconified or hidden, or the app is hidden.
 *  - Losing focus alone does not change the state.
 *
 * App hide/unhide events are only wired where the desktop supports
 * [Desktop.Action.APP_EVENT_HIDDEN]; elsewhere they are skipped.
 */
class WindowForeground(private val state: MutableStateFlow<Boolean>) :
    WindowAdapter(), ComponentListener {

    val appHidden = object : AppHiddenListener {
        override fun appHidden(e: AppHiddenEvent) = set(false)
        override fun appUnhidden(e: AppHiddenEvent) = set(true)
    }

    override fun windowIconified(e: WindowEvent?) = set(false)
    override fun windowDeiconified(e: WindowEvent?) = set(true)
    override fun windowGainedFocus(e: WindowEvent?) = set(true)

    override fun componentShown(e: ComponentEvent?) = set(true)
    override fun componentHidden(e: ComponentEvent?) = set(false)

    override fun componentResized(e: ComponentEvent?) {}
    override fun componentMoved(e: ComponentEvent?) {}

    /**
     * StateFlow drops equal values, so repeated events cause no re-emission.
     */
    private fun set(v: Boolean) { state.value = v }

    /** Registers the listeners on [window]; the returned function removes them again. */
    fun attach(window: Window): () -> Unit {
        window.addWindowListener(this)
        // windowGainedFocus is delivered only to focus listeners, so the window listener alone
        // would never raise the foreground state.
        window.addWindowFocusListener(this)
        window.addComponentListener(this)
        // getDesktop() can throw where no desktop exists; runCatching turns that into null, so the
        // window listeners still stay registered.
        val desktop = runCatching {
            Desktop.getDesktop().takeIf {
                Desktop.isDesktopSupported() && it.isSupported(Desktop.Action.APP_EVENT_HIDDEN)
            }
        }.getOrNull()
        desktop?.addAppEventListener(appHidden)
        // The captured desktop ensures the app listener is removed only when it was added.
        return {
            window.removeWindowListener(this)
            window.removeWindowFocusListener(this)
            window.removeComponentListener(this)
            desktop?.removeAppEventListener(appHidden)
        }
    }
}
