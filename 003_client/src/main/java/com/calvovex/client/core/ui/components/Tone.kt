package com.calvovex.client.core.ui.components

/**
 * A semantic status tone, independent of colour.
 */
enum class Tone { Ok, Warn, Bad, Idle, Info }
