/*
 * Adapts the AWT system clipboard to ClipboardAccess; the clipboard is fetched anew on each
 * access, and any exception is swallowed, so a failed copy does nothing and a failed read gives
 * null.
 */
package com.calvovex.client.desktop

import com.calvovex.client.platform.ClipboardAccess
import java.awt.Toolkit
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.StringSelection

/** Десктоп: системный буфер обмена через java.awt.Toolkit; ошибки доступа к буферу глушатся. */
class DesktopHostClipboard : ClipboardAccess {
    private val cb get() = Toolkit.getDefaultToolkit().systemClipboard

    override fun copy(text: String, sensitive: Boolean) {
        runCatching { cb.setContents(StringSelection(text), null) }
    }

    override fun readText(): String? = runCatching {
        cb.getData(DataFlavor.stringFlavor) as? String
    }.getOrNull()

    /**
     * Equal text yields an equal stamp, so callers can detect a change; null when no string is
     * readable.
     */
    override fun textStamp(): Long? = readText()?.hashCode()?.toLong()

    override val systemConfirmsCopy: Boolean get() = super.systemConfirmsCopy
}
