/*
 * Tone for a Cell's value: Normal by default, otherwise Ok or Warn.
 */
package com.calvovex.client.core.ui.components

enum class CellTone { Normal, Ok, Warn }
