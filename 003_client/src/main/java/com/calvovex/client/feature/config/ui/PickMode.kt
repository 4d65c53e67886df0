/*
 * Replace and Add both carry the shared index, and callers tell them apart by type.
 */
package com.calvovex.client.feature.config.ui

internal sealed interface PickMode {
    val index: Int

    data class Replace(override val index: Int) : PickMode

    data class Add(override val index: Int) : PickMode
}
