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

// Page content of the chain edit screen: all sections live inside one Sections block.
@Composable
private fun ColumnScope.chainEditScreenLambda1(
  state: ChainEditState,
  actions: ChainEditActions,
  c: NmColors,
) {
  Sections {
    chainEditScreenLambda1_0(state, actions, c, this)
  }
}

// Remembers the measured row height, never below 1 px.
private fun hopListLambda10_1_0(rowHeight: MutableFloatState, size: IntSize) {
  hopListLambda9(rowHeight, size.height.toFloat().coerceAtLeast(1f))
}

// Only the row being dragged follows the drag offset.
private fun hopListLambda10_0_0(dragging: Boolean, dragOffset: MutableFloatState, graphicsLayer: GraphicsLayerScope) {
  graphicsLayer.translationY = if (dragging) hopListLambda5(dragOffset) else 0f
}

@Composable
private fun LazyItemScope.hopPickerContentLambda0_1_0_1(
    state: HopPickerState,
    c: NmColors,
) {
  // The query is trimmed so surrounding spaces are not echoed in the message.
  val s = stringResource(Res.string.config_pick_nothing, state.query.trim())
  Text(
    text = s,
    modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp),
    style = NmType.note,
    color = c.muted,
  )
}

@Composable
private fun LazyItemScope.hopPickerContentLambda0_2_0(
    gi: Int,
    g: PickGroup,
    c: NmColors,
) {
  Column {
    // The divider goes only between groups, never above the first.
    if (gi > 0) RowDivider(Modifier.padding(top = 4.dp))
    Text(
      text = g.title,
      modifier = Modifier.padding(start = 20.dp, top = 12.dp, end = 20.dp, bottom = 4.dp),
      style = NmType.tiny.copy(fontWeight = FontWeight.Bold),
      color = c.muted,
    )
  }
}

private fun hopPickerContentLambda0_2_1(
  g: PickGroup,
  i: Int,
  r: PickRow,
): Any = "r:${g.key}:${r.key}"

@Composable
private fun LazyItemScope.hopPickerContentLambda0_2_3(
    g: PickGroup,
    onToggleGroup: (String) -> Unit,
) {
  RowDivider()
  // An expanded group offers to collapse. Otherwise the label carries g.hidden as its format
  // argument.
  val s = when {
    g.expanded -> stringResource(Res.string.config_collapse)
    else -> stringResource(Res.string.config_more, g.hidden)
  }
  // The toggle is addressed by group key, not by position.
  MoreRow(label = s, expanded = g.expanded, onClick = { onToggleGroup(g.key) })
}
