package com.calvovex.client.core.ui.theme

/**
 * App-wide appearance preference.
 */
enum class Appearance { System, Light, Dark }
