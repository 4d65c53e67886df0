package com.calvovex.client.core.ui.components

/** A labeled detail cell. */
data class Cell(val key: String, val value: String, val full: Boolean = false, val tone: CellTone = CellTone.Normal, val wrap: Boolean = false)
