/*
 * Holds one immutable palette of Compose colors plus an isDark flag telling which scheme it
 * belongs to.
 */
package com.calvovex.client.core.ui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

@Immutable
data class NmColors(
    val ink: Color, val text: Color, val muted: Color, val faint: Color,
    val paper: Color, val card: Color, val line: Color, val soft: Color,
    val navy: Color, val navyDeep: Color, val navyLight: Color, val blue: Color, val tint: Color,
    val ok: Color, val okBg: Color, val okDot: Color,
    val warn: Color, val warnBg: Color, val warnDot: Color,
    val bad: Color, val badBg: Color, val badDot: Color,
    val fieldLine: Color, val radioLine: Color, val liveLine: Color, val selBg: Color,
    val dashLine: Color, val staffLine: Color,
    val onNavy: Color,
    val snackBg: Color, val snackAction: Color,
    val scrim: Color,
    val isDark: Boolean,
) {
    // Names the config screens use, mapped onto this palette.
    val accent: Color get() = navy
    /**
     * text3 and inkTertiary both resolve to faint, so changing faint changes all three.
     */
    val text3: Color get() = faint
    val inkTertiary: Color get() = faint
    /**
     * These getters read the field on each call, so copy(card = x) also makes bgElev return x.
     */
    val bgElev: Color get() = card
}
