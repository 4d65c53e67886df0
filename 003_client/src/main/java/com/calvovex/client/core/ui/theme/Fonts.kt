package com.calvovex.client.core.ui.theme

// Shared font helpers for Compose Multiplatform text.
//
// Use [appFont] to load a TTF from [FONT_DIR] by its base filename
// (without .ttf) and bind it to the requested weight.

const val FONT_DIR = "composeResources/com.calvovex.client.resources/font/"
