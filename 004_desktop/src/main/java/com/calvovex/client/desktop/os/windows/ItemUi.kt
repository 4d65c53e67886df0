/*
 * Draws tray menu items as flat blocks in the theme colour. installDefaults sets the colours,
 * padding and spacing from MenuStyle. paintBackground ignores the bgColor it is given: it fills
 * the item with style.bg and adds a rounded hover block only while the item is armed.
 */
package com.calvovex.client.desktop.os.windows

import java.awt.Color
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Insets
import java.awt.RenderingHints
import java.awt.geom.RoundRectangle2D
import javax.swing.JMenuItem
import javax.swing.border.EmptyBorder
import javax.swing.plaf.basic.BasicMenuItemUI

// 单项 UI：实心底色，选中时自绘抗锯齿圆角 hover 块。
internal class ItemUi(private val style: MenuStyle) : BasicMenuItemUI() {
    override fun installDefaults() {
        super.installDefaults()
        menuItem.isOpaque = true
        menuItem.background = style.bg
        menuItem.foreground = style.text
        // The empty border leaves 7px above and below the text, 14px on the left and 24px on the
        // right.
        menuItem.border = EmptyBorder(7, 14, 7, 24)
        menuItem.margin = Insets(0, 0, 0, 0)
        selectionBackground = style.hover
        selectionForeground = style.text
        checkIcon = null                             // 去掉勾选区占位
        arrowIcon = null                             // 去子菜单箭头
        defaultTextIconGap = 0                       // 去图标/文字间隙
    }
    override fun paintBackground(g: Graphics, item: JMenuItem, bgColor: Color) {
        // Draws on a copy so the antialias hint and colour changes do not affect the caller's
        // Graphics, and the finally block always disposes of it.
        val g2 = g.create() as Graphics2D
        try {
            g2.color = style.bg
            g2.fillRect(0, 0, item.width, item.height)   // 先铺底色
            if (item.isArmed || item.model.isArmed) {
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
                g2.color = style.hover
                // For a 200x30 item, this fills a 192x28 block at (4,1) with corner arcs of 8,
                // leaving 4px at the sides and 1px above and below.
                g2.fill(RoundRectangle2D.Float(4f, 1f, item.width - 8f, item.height - 2f, 8f, 8f))
            }
        } finally {
            g2.dispose()
        }
    }
}
