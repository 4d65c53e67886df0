package com.calvovex.client.feature.check

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.calvovex.client.core.ui.components.RowDivider
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.check_mx_entry
import com.calvovex.client.resources.check_mx_legend
import org.jetbrains.compose.resources.stringResource

@Composable
private fun Matrix(m: MatrixUi) {
    val c = Nm.colors
    Column(
        Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 2.dp, end = 16.dp, bottom = if (m.legend) 6.dp else 8.dp)
    ) {
        // With no rows, the header is skipped too; a missing emptyNote leaves a blank line rather
        // than nothing.
        if (m.rows.isEmpty()) {
            Text(
                m.emptyNote ?: "",
                Modifier.padding(vertical = 6.dp),
                color = c.muted,
                style = NmType.small,
            )
        } else {
            // Header: entry label followed by one label per column
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(top = 2.dp, bottom = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The 94dp width matches the row name width below, which keeps the header and the
                // rows in the same columns.
                Text(
                    stringResource(Res.string.check_mx_entry),
                    Modifier.width(94.dp),
                    color = c.faint,
                    style = NmType.micro,
                )
                // Each header label gets the same 6dp spacer that precedes every cell, so the
                // labels stay over their cells.
                for (n in m.columns) {
                    Spacer(Modifier.width(6.dp))
                    Text(
                        n.toString(),
                        Modifier.width(20.dp),
                        color = c.faint,
                        textAlign = TextAlign.Center,
                        style = NmType.micro,
                    )
                }
            }
            m.rows.forEachIndexed { i, r ->
                if (i > 0) RowDivider()
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        r.name,
                        Modifier.width(94.dp),
                        color = c.text,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1,
                        style = NmType.note,
                    )
                    r.cells.forEachIndexed { t, ok ->
                        Spacer(Modifier.width(6.dp))
                        // A cell is marked as in use when its column matches the row's active entry
                        val inUse = r.inUse
                        // Cells pair with columns by index, so a cell past the last column gets
                        // null from getOrNull and is never marked in use, even when the row has an
                        // active entry.
                        MatrixDot(ok, inUse != null && inUse == m.columns.getOrNull(t))
                    }
                    Spacer(Modifier.width(6.dp))
                    // The note takes whatever width the name and cells leave, clipped to one line.
                    Text(
                        r.note.withLineColor(c.navyDeep),
                        Modifier.weight(1f),
                        color = if (r.noteBad) c.bad else c.muted,
                        textAlign = TextAlign.End,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1,
                        style = if (r.noteBad) NmType.tinySemi else NmType.tiny,
                    )
                }
            }
        }
    }
    // The legend sits outside the Column, so it appears even when there are no rows.
    if (m.legend) {
        Text(
            stringResource(Res.string.check_mx_legend),
            Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, end = 16.dp, bottom = 10.dp),
            color = c.muted,
            style = NmType.tiny,
        )
    }
}
