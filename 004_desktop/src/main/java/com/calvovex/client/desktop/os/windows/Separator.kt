/*
 * Paints a menu divider by filling its background with the style's background colour, then drawing
 * a one-pixel line in the style's line colour.
 */
package com.calvovex.client.desktop.os.windows

import java.awt.Dimension
import java.awt.Graphics
import javax.swing.JComponent

/** 分隔线 */
internal class Separator(private val style: MenuStyle) : JComponent() {
    init {
        preferredSize = Dimension(1, 9)
        isOpaque = true
    }
    override fun paintComponent(g: Graphics) {
        g.color = style.bg
        g.fillRect(0, 0, width, height)
        g.color = style.line
        // The line sits at y = height / 2, which is 4 at the preferred height of 9, and is inset 4
        // pixels from each side.
        g.fillRect(4, height / 2, width - 8, 1)
    }
}
