package com.calvovex.client.core.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import java.awt.KeyEventDispatcher
import java.awt.KeyboardFocusManager
import java.awt.event.KeyEvent
import java.util.Locale

/**
 * Desktop has no system status bar to recolour, so this is a no-op.
 */
@Composable
fun SystemBarIcons(lightIcons: Boolean) = Unit

/** Mounted back handlers, oldest first; Esc goes to the newest enabled one, as system Back does. */
private val backHandlers = ArrayList<BackEntry>()

private class BackEntry(var enabled: Boolean, var onBack: () -> Unit)

/**
 * Desktop has no system Back: Esc (no modifiers) stands in for it. [enabled] gates
 * whether it is honoured.
 */
@Composable
fun AppBackHandler(enabled: Boolean, onBack: () -> Unit) {
    val entry = remember { BackEntry(enabled, onBack) }
    SideEffect {
        entry.enabled = enabled
        entry.onBack = onBack
    }
    DisposableEffect(entry) {
        val dispatcher = KeyEventDispatcher { e: KeyEvent ->
            val fired = e.id == KeyEvent.KEY_PRESSED && e.keyCode == KeyEvent.VK_ESCAPE &&
                (e.modifiersEx and MODIFIERS) == 0 && backHandlers.lastOrNull { it.enabled } === entry
            if (fired) entry.onBack()
            fired
        }
        backHandlers.add(entry)
        val focus = KeyboardFocusManager.getCurrentKeyboardFocusManager()
        focus.addKeyEventDispatcher(dispatcher)
        onDispose {
            focus.removeKeyEventDispatcher(dispatcher)
            backHandlers.remove(entry)
        }
    }
}

private const val MODIFIERS =
    KeyEvent.SHIFT_DOWN_MASK or KeyEvent.CTRL_DOWN_MASK or KeyEvent.ALT_DOWN_MASK or KeyEvent.META_DOWN_MASK

/**
 * A missing os.name counts as not macOS.
 */
private val isMac = (System.getProperty("os.name") ?: "")
    .lowercase(Locale.ROOT).contains("mac")

/**
 * While mounted, F5 (any OS) and Cmd+R (macOS) / Ctrl+R (Windows & Linux) each
 * invoke [onRefresh]; a matching key press is consumed. The dispatcher is
 * window-independent (KeyboardFocusManager), so the shortcut works wherever focus
 * is; it's removed when the owning composable leaves.
 */
@Composable
fun RefreshShortcut(onRefresh: () -> Unit) {
    // The dispatcher is installed once (key Unit), so it calls the newest onRefresh through this
    // state rather than the first one captured.
    val latest by rememberUpdatedState(onRefresh)
    DisposableEffect(Unit) {
        val dispatcher = KeyEventDispatcher { e: KeyEvent ->
            if (e.id != KeyEvent.KEY_PRESSED) return@KeyEventDispatcher false
            // Only these four modifiers count, so held mouse buttons or other bits can't spoil the
            // exact match below; Ctrl+Shift+R won't fire.
            val mods = e.modifiersEx and MODIFIERS
            val fired = (e.keyCode == KeyEvent.VK_F5 && mods == 0) ||
                (e.keyCode == KeyEvent.VK_R &&
                    mods == (if (isMac) KeyEvent.META_DOWN_MASK else KeyEvent.CTRL_DOWN_MASK))
            if (fired) latest()
            // True consumes the press, so the focused component never sees it.
            fired
        }
        val focus = KeyboardFocusManager.getCurrentKeyboardFocusManager()
        focus.addKeyEventDispatcher(dispatcher)
        onDispose { focus.removeKeyEventDispatcher(dispatcher) }
    }
}
