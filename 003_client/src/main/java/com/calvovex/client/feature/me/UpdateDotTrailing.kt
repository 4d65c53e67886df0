/*
 * Provides a ready-made trailing slot lambda that draws the update dot inside a row.
 */
package com.calvovex.client.feature.me

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.calvovex.client.core.ui.components.UpdateDot

@Suppress("unused")
internal val UpdateDotTrailing: @Composable (RowScope.() -> Unit) =
    @Composable { UpdateDot() }
