/*
 * Defines the two palettes as positional NmColors arguments, so each entry's role is set only by
 * its position, and both lists must follow the NmColors parameter order exactly. CalvoVexTheme
 * picks one of the two and reads named fields from it, so a color inserted or dropped here shifts
 * every later role.
 */
package com.calvovex.client.core.ui.theme

import androidx.compose.ui.graphics.Color

// Light and dark palettes; colors are ARGB hex (alpha first).

val LightNmColors = NmColors(
    Color(0xFF0D1117),
    Color(0xFF1A2230),
    Color(0xFF5B6475),
    Color(0xFF8A93A3),
    Color(0xFFF4F6F9),
    Color(0xFFFFFFFF),
    Color(0xFFE2E6EC),
    Color(0xFFEDF0F4),
    Color(0xFF0B4F93),
    Color(0xFF083A6B),
    Color(0xFF1A6CB8),
    Color(0xFF1F5EFF),
    Color(0xFFEAF1FA),
    Color(0xFF067647),
    Color(0xFFE6F5EB),
    Color(0xFF17B26A),
    Color(0xFF9A5404),
    Color(0xFFFDF3E1),
    Color(0xFFF0A12F),
    Color(0xFFB42318),
    Color(0xFFFDECE9),
    Color(0xFFF04438),
    Color(0xFFC9CED7),
    Color(0xFFA3ABB8),
    Color(0xFF9CC0E6),
    Color(0xFFF3F8FD),
    Color(0xFFB9C0CB),
    Color(0xFFCFE0F3),
    Color(0xFFFFFFFF),
    Color(0xFF1D2532),
    Color(0xFF9CC4FF),
    Color(0x750D1117),
    false,
)

/**
 * Uses the same positional order as the light palette. The trailing boolean is true here and false
 * there, and in both lists the second-to-last entry is the only color with alpha below full, 0x99
 * here against 0x75 in the light palette.
 */
val DarkNmColors = NmColors(
    Color(0xFFE9EDF3),
    Color(0xFFD3D9E2),
    Color(0xFF9AA4B4),
    Color(0xFF6E7888),
    Color(0xFF0D1117),
    Color(0xFF161B23),
    Color(0xFF2A313C),
    Color(0xFF212833),
    Color(0xFF3D86D6),
    Color(0xFF9CC4FF),
    Color(0xFF4F95E0),
    Color(0xFF5B86FF),
    Color(0xFF15253A),
    Color(0xFF52D18E),
    Color(0xFF12291D),
    Color(0xFF2FC57A),
    Color(0xFFF2B451),
    Color(0xFF2E2210),
    Color(0xFFF0A12F),
    Color(0xFFFF8A7D),
    Color(0xFF34181A),
    Color(0xFFF04438),
    Color(0xFF3A4350),
    Color(0xFF5A6474),
    Color(0xFF2E5C8E),
    Color(0xFF14202F),
    Color(0xFF465061),
    Color(0xFF26405F),
    Color(0xFFFFFFFF),
    Color(0xFF2A3342),
    Color(0xFF9CC4FF),
    Color(0x99000000),
    true,
)
