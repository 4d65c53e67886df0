package com.calvovex.client.core.ui.theme

import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontWeight

// Shared font helpers for Compose Multiplatform text.
//
// Use [appFont] to load a TTF from [FONT_DIR] by its base filename
// (without .ttf) and bind it to the requested weight.

const val FONT_DIR = "composeResources/com.calvovex.client.resources/font/"

/** Load a TTF from [FONT_DIR] and bind it to [weight] (no italic). */
expect fun appFont(name: String, weight: FontWeight): Font

/** Platform text style without font padding, or null where none is needed. */
expect val noFontPadding: PlatformTextStyle?
