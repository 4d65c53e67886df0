package com.calvovex.client.core.ui.theme

import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.platform.Font

// Fonts_jvm.kt — font helpers for Compose Desktop. Fonts are loaded as
// classpath resources from FONT_DIR.

/** Load a TTF from [FONT_DIR] and bind it to [weight] (no italic). */
fun appFont(name: String, weight: FontWeight): Font =
    Font(FONT_DIR + name + ".ttf", weight = weight)

/**
 * Null here: per the shared contract, desktop needs no font-padding style.
 */
val noFontPadding: PlatformTextStyle? = null
