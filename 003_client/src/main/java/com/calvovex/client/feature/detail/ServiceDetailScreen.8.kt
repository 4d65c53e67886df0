package com.calvovex.client.feature.detail

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.calvovex.client.core.api.contract.ServiceDetail
import com.calvovex.client.core.api.contract.ServiceNote
import com.calvovex.client.core.ui.components.Cell
import com.calvovex.client.core.ui.components.CellGrid
import com.calvovex.client.core.ui.components.CellTone
import com.calvovex.client.core.ui.components.NoteRow
import com.calvovex.client.core.ui.components.RowDivider
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.theme.NmColors
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.detail_address
import com.calvovex.client.resources.detail_app_route
import com.calvovex.client.resources.detail_bandwidth
import com.calvovex.client.resources.detail_host_port
import com.calvovex.client.resources.detail_protocol
import com.calvovex.client.resources.detail_protocol_value
import com.calvovex.client.resources.detail_public
import com.calvovex.client.resources.detail_switch
import com.calvovex.client.resources.detail_whitelist
import org.jetbrains.compose.resources.stringResource

// Connection details card: a cell grid (route details for tunnels, protocol and
// address otherwise) followed by any applicable notes.
@Composable
private fun ColumnScope.ConnectionSection(d: ServiceDetail, tunnel: Boolean, notes: Map<String, ServiceNote>, c: NmColors) {
    val pub = d.publicConnection
    // Both layouts share this cell. It takes the warning tone whenever the switch is disabled.
    val switchCell = Cell(stringResource(Res.string.detail_switch), d.connectionSwitch.label,
        tone = if (d.connectionSwitch.enabled) CellTone.Ok else CellTone.Warn)

    val cells: List<Cell> = if (tunnel) {
        // listOfNotNull drops the public and bandwidth cells when those values are null, so the
        // grid shrinks rather than showing blank cells.
        listOfNotNull(
            Cell(stringResource(Res.string.detail_app_route), d.appRoute.label, mono = true),
            pub?.let { Cell(stringResource(Res.string.detail_public), it.label, mono = true) },
            d.bandwidthLabel?.let { Cell(stringResource(Res.string.detail_bandwidth), it) },
            switchCell,
        )
    } else {
        // With no public connection, both public cells drop out and the grid holds only the switch
        // and whitelist cells.
        listOfNotNull(
            pub?.let {
                Cell(stringResource(Res.string.detail_protocol),
                    stringResource(Res.string.detail_protocol_value, it.protocolLabel), mono = true)
            },
            pub?.let {
                Cell(stringResource(Res.string.detail_address),
                    stringResource(Res.string.detail_host_port, it.host, it.port), mono = true)
            },
            switchCell,
            Cell(stringResource(Res.string.detail_whitelist), d.whitelist.label),
        )
    }

    CellGrid(cells)

    // Only one of these two shows: "same_as_export" wins over "maintained" when both keys are
    // present.
    val note = notes["same_as_export"] ?: notes["maintained"]
    if (note != null) {
        RowDivider()
        NoteRow(note.text, Modifier.padding(start = 16.dp, top = 11.dp, end = 16.dp, bottom = 12.dp), NmIcon.Shield, c.navy, c.text)
    }
    val note2 = notes["unencrypted"]
    if (note2 != null) {
        RowDivider()
        NoteRow(note2.text, Modifier.padding(start = 16.dp, top = 11.dp, end = 16.dp, bottom = 12.dp), NmIcon.Alert, c.warn, c.warn)
    }
    // The timed notice shows only when a public connection exists and it carries a notice.
    pub?.notice?.let {
        RowDivider()
        NoteRow(it.text, Modifier.padding(start = 16.dp, top = 11.dp, end = 16.dp, bottom = 12.dp), NmIcon.Clock, c.warn, c.warn)
    }
}

// Recent profile changes, separated by dividers.
@Composable
private fun ColumnScope.RecentChangesSection(d: ServiceDetail) {
    // A divider goes only between rows, never before the first. An empty list draws nothing.
    d.recentChanges.forEachIndexed { i, ch ->
        if (i > 0) RowDivider()
        ChangeRow(ch)
    }
}
