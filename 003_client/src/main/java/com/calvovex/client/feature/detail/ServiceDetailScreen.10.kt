package com.calvovex.client.feature.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.calvovex.client.core.api.contract.ServiceDetail
import com.calvovex.client.core.api.contract.ServiceNote
import com.calvovex.client.core.api.contract.Traffic
import com.calvovex.client.core.ui.components.Cell
import com.calvovex.client.core.ui.components.CellGrid
import com.calvovex.client.core.ui.components.CellTone
import com.calvovex.client.core.ui.components.NoteRow
import com.calvovex.client.core.ui.components.RowDivider
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.theme.NmColors
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.core.ui.theme.nmText
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.detail_daily_limit
import com.calvovex.client.resources.detail_month_used
import com.calvovex.client.resources.detail_today
import org.jetbrains.compose.resources.stringResource

// ---------------------------------------------------------------- Expiry ----

@Composable
private fun ColumnScope.ExpiryContent(
    d: ServiceDetail,
    notes: Map<String, ServiceNote>,
    web: ServiceNote?,
    c: NmColors,
    actions: DetailActions,
) {
    CellGrid(expiryCells(d))
    notes["expiry_warning"]?.let {
        RowDivider()
        NoteRow(it.text, Modifier.padding(start = 16.dp, top = 14.dp, end = 16.dp), NmIcon.Alert, c.warn, c.warn)
    }
    web?.let {
        // When the warning note is shown, the web row skips its own divider and sits 10dp closer,
        // so it reads as part of the warning block.
        WebRow(it.text, if (notes["expiry_warning"] != null) 10.dp else 14.dp,
            divider = notes["expiry_warning"] == null,
            onClick = remember(actions) { { actions.openWeb(null) } })
    }
}

// ---------------------------------------------------------------- Usage ----

@Composable
private fun ColumnScope.UsageContent(
    t: Traffic,
    d: ServiceDetail,
    notes: Map<String, ServiceNote>,
    web: ServiceNote?,
    c: NmColors,
    actions: DetailActions,
) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Bottom,
    ) {
        // Both texts align on their baselines despite different sizes; a missing value renders as
        // an empty string.
        Text(t.usedDisplay ?: "", Modifier.alignByBaseline(),
            color = c.ink, style = nmText(20f, FontWeight.Bold))
        Text(stringResource(Res.string.detail_month_used, t.limitDisplay ?: ""),
            Modifier.alignByBaseline(), color = c.muted, style = NmType.small)
    }
    // Today and daily-limit cells appear only when the traffic data has them.
    val dayCells = listOfNotNull(
        t.todayDisplay?.let { Cell(stringResource(Res.string.detail_today), it) },
        t.dailyLimitDisplay?.let {
            // Only an explicit true marks the limit as exhausted; null shows the normal tone.
            Cell(stringResource(Res.string.detail_daily_limit), it,
                tone = if (t.dailyExhausted == true) CellTone.Warn else CellTone.Normal)
        },
    )
    // Day cells come first, then expiry cells; with no day data the grid holds only the expiry
    // cells.
    CellGrid(dayCells + expiryCells(d), dividers = true)

    // Rule note from the traffic data.
    t.ruleNote?.let {
        RowDivider(); NoteRow(it, Modifier.padding(start = 16.dp, top = 11.dp, end = 16.dp, bottom = 12.dp))
    }
    notes["expiry_warning"]?.let {
        RowDivider()
        NoteRow(it.text, Modifier.padding(start = 16.dp, top = 11.dp, end = 16.dp, bottom = 12.dp), NmIcon.Alert, c.warn, c.warn)
    }
    web?.let {
        // Keyed on d as well as actions, so the callback picks up a new manageUrl when the detail
        // changes; the expiry tab passes null instead.
        WebRow(it.text, 14.dp, divider = true,
            onClick = remember(actions, d) { { actions.openWeb(d.whitelist.manageUrl) } })
    }
}
