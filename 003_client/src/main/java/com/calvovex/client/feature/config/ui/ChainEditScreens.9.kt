/*
 * Helpers for a draggable hop-list row: one hands the row's measured pixel height, as a float, to
 * hopListLambda9 with the shared rowHeight state. The other sets the row's vertical layer
 * translation from the shared dragOffset state.
 */
package com.calvovex.client.feature.config.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.calvovex.client.core.ui.components.RowDivider
import com.calvovex.client.core.ui.components.Sections
import com.calvovex.client.core.ui.theme.NmColors
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.config_collapse
import com.calvovex.client.resources.config_more
import com.calvovex.client.resources.config_pick_nothing
import org.jetbrains.compose.resources.stringResource

// Remembers the measured row height, never below 1 px.
private fun hopListLambda10_1_0(rowHeight: MutableFloatState, size: IntSize) {
  // A measured height of 0 becomes 1f while 48 stays 48f, so hopListLambda9 never receives a zero
  // or negative height.
  hopListLambda9(rowHeight, size.height.toFloat().coerceAtLeast(1f))
}

// Only the row being dragged follows the drag offset.
private fun hopListLambda10_0_0(dragging: Boolean, dragOffset: MutableFloatState, graphicsLayer: GraphicsLayerScope) {
  // A row whose dragging flag is false gets 0f, so it snaps back to its laid-out position.
  graphicsLayer.translationY = if (dragging) hopListLambda5(dragOffset) else 0f
}

