/*
 * Shows a Windows system tray icon whose click or right-click either runs a callback or opens a
 * Swing popup menu built by this code. On each right-click the menu is rebuilt from the entries
 * supplier, sized, and placed next to the cursor within the screen's work area. It is then shown
 * on a tiny borderless always-on-top dialog. The dialog is hidden again when the menu closes or
 * the dialog loses focus. The `added` flag records whether the tray accepted the icon, and
 * `remove`, `notify` and `add` check it.
 */
package com.calvovex.client.desktop.os.windows

import com.calvovex.client.desktop.TrayEntry
import java.awt.Color
import java.awt.Dimension
import java.awt.Image
import java.awt.Point
import java.awt.Rectangle
import java.awt.SystemTray
import java.awt.Toolkit
import java.awt.TrayIcon
import java.awt.Window
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.event.WindowEvent
import java.awt.event.WindowFocusListener
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JMenuItem
import javax.swing.JPopupMenu
import javax.swing.SwingUtilities
import javax.swing.border.CompoundBorder
import javax.swing.border.EmptyBorder
import javax.swing.border.LineBorder
import javax.swing.event.PopupMenuEvent
import javax.swing.event.PopupMenuListener

/**
 * Windows 托盘图标 + 自绘 Swing 菜单。
 *
 * 菜单挂在一块无框置顶的 owner dialog 上。收起走俩口子：
 *   1. `popupMenuWillBecomeInvisible` 里用 `SwingUtilities.invokeLater` 在下一帧
 *      检查菜单，仍不可见就隐藏 owner；
 *   2. owner 上挂 `WindowFocusListener.windowLostFocus`：失焦时关菜单并隐藏 owner。
 */
class WinTrayIcon(
    image: Image,
    tooltip: String,
    private val onAction: () -> Unit,
    private val entries: () -> List<TrayEntry?>,
) {
    /**
     * A release of the popup trigger or right button opens the menu, a single left release runs
     * `onAction`, and the icon's own action event also runs `onAction`.
     */
    private val icon = TrayIcon(image, tooltip).apply {
        isImageAutoSize = true
        addActionListener { onAction() }
        addMouseListener(object : MouseAdapter() {
            override fun mouseReleased(e: MouseEvent) = when {
                e.isPopupTrigger || e.button == MouseEvent.BUTTON3 -> showMenu()
                e.button == MouseEvent.BUTTON1 && e.clickCount == 1 -> onAction()
                else -> Unit
            }
        })
    }
    /**
     * This stays false if adding fails, so a later `add` call tries again.
     */
    private var added = false

    /**
     * 菜单的 owner：1×1 无框置顶的 `UTILITY` 对话框。弹菜单时先移到算好的位置、
     * 显示出来，再把 popup 挂在它上面。
     */
    private val owner: JDialog by lazy {
        JDialog().apply {
            isUndecorated = true
            type = Window.Type.UTILITY
            isAlwaysOnTop = true
            // 尽量设成透明；不支持时忽略失败。
            runCatching { background = Color(0, 0, 0, 0) }
            setSize(1, 1)
            // owner 失焦时收起菜单并隐藏自己。
            addWindowFocusListener(object : WindowFocusListener {
                override fun windowGainedFocus(e: WindowEvent) {}
                override fun windowLostFocus(e: WindowEvent) {
                    menu.isVisible = false
                    isVisible = false
                }
            })
        }
    }
    /**
     * Inside the listener, `isVisible` resolves to the popup menu itself, not to the dialog.
     */
    private val menu: JPopupMenu = JPopupMenu().apply {
        addPopupMenuListener(object : PopupMenuListener {
            override fun popupMenuWillBecomeVisible(e: PopupMenuEvent) {}
            // popup 收起 → 下一帧若菜单仍不可见就隐藏 owner。
            override fun popupMenuWillBecomeInvisible(e: PopupMenuEvent) {
                SwingUtilities.invokeLater { if (!isVisible) owner.isVisible = false }
            }
            override fun popupMenuCanceled(e: PopupMenuEvent) {}
        })
    }

    companion object {
        // 菜单最小宽度。
        private const val MIN_WIDTH = 176
        /**
         * 锚点 [at] + 菜单 [size] 落到不出 [work] 的坐标。
         *
         * 优先放在锚点右上方（菜单左下角贴锚点）；右边超出工作区就翻到锚点左侧，
         * 上方放不下就放到锚点下方。最后整串 coerce 兜底，坐标拉不到 work 之外。
         */
        fun menuLocation(at: Point, size: Dimension, work: Rectangle): Point {
            // Example: anchor (1800,1050), menu 200×300, work area (0,0,1920,1040). Then y becomes
            // 750, and because 2000 > 1920, x flips to 1600. Clamping keeps x at 1600 and pulls y
            // down to 740, giving (1600,740).
            var x = at.x
            var y = at.y - size.height
            if (x + size.width > work.x + work.width) x = at.x - size.width
            if (y < work.y) y = at.y
            // `maxOf` keeps the range non-empty when the menu is larger than the work area, which
            // pins it to the work area's left or top edge.
            x = x.coerceIn(work.x, maxOf(work.x, work.x + work.width - size.width))
            y = y.coerceIn(work.y, maxOf(work.y, work.y + work.height - size.height))
            return Point(x, y)
        }
    }

    fun add() {
        if (added) return
        // `SystemTray.add` can throw, for example when no tray is supported. Here that is only
        // logged.
        runCatching { SystemTray.getSystemTray().add(icon) }
            .onSuccess { added = true }
            .onFailure { System.err.println("CalvoVex: 托盘图标加不上：$it") }
    }

    fun remove() {
        if (added) SystemTray.getSystemTray().remove(icon)
        added = false
        // 把菜单和 owner 都拆掉。
        menu.isVisible = false
        owner.dispose()
    }

    fun update(image: Image, tooltip: String) {
        // The image is compared by identity and the tooltip by equality, so unchanged values are
        // not set again.
        if (icon.image !== image) icon.image = image
        if (icon.toolTip != tooltip) icon.toolTip = tooltip
    }

    /** 一条系统通知，仅在图标已加进托盘时发出。 */
    fun notify(title: String, body: String) {
        if (added) icon.displayMessage(title, body, TrayIcon.MessageType.NONE)
    }

    private fun showMenu() {
        // 取不到光标就不开菜单。
        val at = java.awt.MouseInfo.getPointerInfo()?.location ?: return
        // 重入时先收起旧菜单。
        if (menu.isVisible) menu.isVisible = false
        // Entries are re-read on every opening, so the menu reflects their current state.
        fill(menu, entries(), MenuStyle.current())

        // The size is read after `fill`, so it includes the new items and their shared width.
        val size = menu.preferredSize
        // 按光标所在的屏幕找工作区，找不到就用 owner 的屏幕。
        val gc = java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment()
            .screenDevices
            .map { it.defaultConfiguration }
            .firstOrNull { it.bounds.contains(at) }
            ?: owner.graphicsConfiguration
        val insets = Toolkit.getDefaultToolkit().getScreenInsets(gc)
        val b = gc.bounds
        // The work area is the screen bounds minus the insets, such as the taskbar.
        val work = Rectangle(
            b.x + insets.left, b.y + insets.top,
            b.width - insets.left - insets.right, b.height - insets.top - insets.bottom,
        )
        val p = menuLocation(at, size, work)
        // The dialog must be placed, shown and focused before the menu appears at its origin. The
        // focus is what lets `windowLostFocus` close everything later.
        owner.location = p
        owner.isVisible = true
        owner.toFront()
        owner.requestFocus()
        menu.show(owner, 0, 0)
    }

    private fun fill(menu: JPopupMenu, entries: List<TrayEntry?>, style: MenuStyle) {
        menu.removeAll()
        // 1px 边框 + 上下 4px 内边距。
        menu.background = style.bg
        menu.border = CompoundBorder(
            LineBorder(style.border, 1),
            EmptyBorder(4, 0, 4, 0),
        )

        // 先建组件算最大宽度，再统一设 preferredSize 加进 menu；null 项是分隔线。
        val items: List<JComponent> = entries.map { e ->
            if (e == null) {
                Separator(style)
            } else {
                JMenuItem(e.text).apply {
                    setUI(ItemUi(style))
                    font = style.font
                    addActionListener { e.onClick() }
                }
            }
        }
        // Every row gets the widest preferred width but never less than 176. For items of 150 and
        // 210 the width is 210; if every item is narrower, it is 176.
        val maxW = maxOf(MIN_WIDTH, items.maxOf { it.preferredSize.width })
        items.forEach {
            it.preferredSize = Dimension(maxW, it.preferredSize.height)
            menu.add(it)
        }
    }
}
