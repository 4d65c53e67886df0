/*
 * Holds the colours and font for the tray's Swing menu. current() picks the dark or light palette
 * on each call. Both palettes share one font, which is resolved lazily on first use.
 */
package com.calvovex.client.desktop.os.windows

import java.awt.Color
import java.awt.Font
import org.jetbrains.skiko.SystemTheme
import org.jetbrains.skiko.currentSystemTheme

// 托盘 Swing 菜单的配色与字体，按系统深/浅主题取一套。
internal class MenuStyle(
    val bg: Color,
    val text: Color,
    val hover: Color,
    val border: Color,
    val line: Color,      // 分隔线
    val font: Font,
) {
    /**
     * The font check works because AWT gives an unknown font name the fallback's family, so a
     * family that does not match means the font is missing.
     */
    companion object {
        // 优先微软雅黑 UI，系统没有则退回 Dialog。
        private val menuFont: Font by lazy { Font("Microsoft YaHei UI", Font.PLAIN, 12).let { if (it.family == "Microsoft YaHei UI") it else Font("Dialog", Font.PLAIN, 12) } }

        // 系统主题读不到时按浅色处理。
        fun current(): MenuStyle =
            if (runCatching { currentSystemTheme }.getOrNull() == SystemTheme.DARK)
                /**
                 * The dark palette is used only when the theme reads DARK, and any other value or
                 * a failed read falls through to the light one.
                 */
                MenuStyle(
                    bg = Color(0x2C2C2C), text = Color(0xFFFFFF),
                    hover = Color(0x3D3D3D), border = Color(0x3F3F3F), line = Color(0x454545),
                    font = menuFont,
                )
            else
                MenuStyle(
                    bg = Color(0xF9F9F9), text = Color(0x1A1A1A),
                    hover = Color(0xEAEAEA), border = Color(0xD9D9D9), line = Color(0xE0E0E0),
                    font = menuFont,
                )
    }
}
