package com.calvovex.client.feature.config.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.calvovex.client.core.ui.components.RowDivider
import com.calvovex.client.core.ui.components.handCursor
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.icons.NmIconView
import com.calvovex.client.core.ui.theme.NmColors
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.config_chain_add_hop
import com.calvovex.client.resources.config_chain_exit_ip
import com.calvovex.client.resources.config_chain_no_hops
import com.calvovex.client.resources.config_chain_total

import org.jetbrains.compose.resources.stringResource

// Card content listing the chain's hops, the add-hop row and the totals row.
@Composable
private fun ColumnScope.ChainEditCardContent(state: ChainEditState, c: NmColors, actions: ChainEditActions) {
    // HopList is still called below with the empty list; this message is the only visible hint.
    if (state.hops.isEmpty()) {
        Text(stringResource(Res.string.config_chain_no_hops), color = c.muted, style = NmType.note,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp))
    }

    HopList(state.hops, actions)

    if (state.canAdd) {
        // The divider sits inside the check so that no extra line appears when adding is disabled.
        RowDivider()
        Row(
            modifier = Modifier.fillMaxWidth().handCursor().clickable(onClick = actions.onAdd)
                .padding(horizontal = 16.dp, vertical = 9.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            NmIconView(NmIcon.Plus, size = 15.dp, tint = c.navy)
            Text(stringResource(Res.string.config_chain_add_hop), color = c.navy, style = NmType.noteSemi)
        }
    }

    // Total + exit-IP summary bar.
    RowDivider()
    // IntrinsicSize.Min makes the row as tall as its taller cell, so the 1dp box's fillMaxHeight
    // matches that height instead of stretching to the parent's maximum.
    Row(
        Modifier.fillMaxWidth().height(IntrinsicSize.Min).background(c.soft),
        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top,
    ) {
        // Equal weights share the width left after the 1dp gap, e.g. a 321dp row gives each cell
        // 160dp.
        TotalCell(stringResource(Res.string.config_chain_total), state.total, Modifier.weight(1f))
        // The box has no background of its own, so the row's soft colour shows through and the gap
        // reads as a split.
        Box(Modifier.width(1.dp).fillMaxHeight()) // full-height gap between the two cells
        TotalCell(stringResource(Res.string.config_chain_exit_ip), state.exitIp, Modifier.weight(1f))
    }
}
