package com.calvovex.client.core.ui.components

/** A labeled detail cell; [mono] shows the value in Roboto Mono. */
data class Cell(val key: String, val value: String, val full: Boolean = false, val tone: CellTone = CellTone.Normal, val wrap: Boolean = false, val mono: Boolean = false)
