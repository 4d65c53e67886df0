package com.calvovex.client.feature.config.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.icons.NmIconView
import com.calvovex.client.core.ui.theme.NmColors
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.config_pick_search
import org.jetbrains.compose.resources.stringResource

/**
 * Fills the hop picker list: one header per group with rows, the group's rows and,
 * when rows are hidden or the group is expanded, a toggle row.
 */
private fun buildHopPickerList(
    state: HopPickerState,
    c: NmColors,
    onPick: (PickRow) -> Unit,
    onToggleGroup: (PickGroup) -> Unit,
    lazyColumn: LazyListScope,
) {
    // Groups with no rows are dropped, so they get neither a header nor a toggle row.
    val visible = state.groups.filter { it.rows.isNotEmpty() }
    if (visible.isEmpty()) {
        lazyColumn.item { hopPickerEmptyItem(state, c) }
    }
    // The "gh:" and "more:" prefixes keep a group's header and toggle keys apart; every key in the
    // list must be unique, so group keys must differ.
    visible.forEachIndexed { gi, g ->
        lazyColumn.item(key = "gh:${g.key}") { hopPickerGroupHeader(gi, g, c) }
        lazyColumn.itemsIndexed(
            g.rows,
            key = { index: Int, row: PickRow -> hopPickerRowKey(g, index, row) },
        ) { _, row ->
            hopPickerRowBody(
                onPick = onPick,
                row = row,
            )
        }
        // Hidden rows give the toggle its expand role and an expanded group gives it its collapse
        // role; a collapsed group with nothing hidden gets no toggle.
        if (g.hidden > 0 || g.expanded) {
            lazyColumn.item(key = "more:${g.key}") { hopPickerMoreRow(g, onToggleGroup) }
        }
    }
}

/** Search box decoration: search glyph, placeholder while empty, and the inner field. */
@Composable
private fun searchBoxContent(
    shape: RoundedCornerShape,
    c: NmColors,
    value: String,
    inner: @Composable () -> Unit,
) {
    // Clip comes before background so the fill follows the rounded corners.
    Row(
        Modifier
            .fillMaxWidth()
            .height(38.dp)
            .clip(shape)
            .background(c.paper)
            .border(1.dp, c.line, shape)
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        NmIconView(NmIcon.Search, size = 16.dp, tint = c.faint)
        Box(Modifier.weight(1f)) {
            // The placeholder is drawn first, so the field stacks over it.
            if (value.isEmpty()) {
                Text(
                    stringResource(Res.string.config_pick_search),
                    color = c.faint,
                    maxLines = 1,
                    style = NmType.body,
                )
            }
            inner()
        }
    }
}
