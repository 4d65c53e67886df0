/*
 * Bundles the chain editor's callbacks into one object; onPick, onRemove and onMove take integer
 * positions.
 */
package com.calvovex.client.feature.config.ui

class ChainEditActions(
    val onClose: () -> Unit,
    val onName: (String) -> Unit,
    val onPick: (Int) -> Unit,
    val onAdd: () -> Unit,
    val onRemove: (Int) -> Unit,
    val onMove: (from: Int, to: Int) -> Unit,
    val onTest: () -> Unit,
    val onSave: () -> Unit,
)
