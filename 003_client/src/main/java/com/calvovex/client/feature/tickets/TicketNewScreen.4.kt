package com.calvovex.client.feature.tickets

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.calvovex.client.core.ui.components.IconTile
import com.calvovex.client.core.ui.components.handCursor
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.icons.NmIconView
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.core.ui.theme.nmText
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.ticket_new_report_remove_cd
import com.calvovex.client.resources.ticket_report_name
import com.calvovex.client.resources.ticket_report_name_plain
import org.jetbrains.compose.resources.stringResource

// Card row for an attached report: an icon tile, the report name and subtitle, and a remove button.
@Composable
private fun ReportCard(r: ReportCardUi, onRemove: () -> Unit) {
    val c = Nm.colors
    val shape = RoundedCornerShape(12.dp)
    // Clip comes before background so the tint fills only the rounded shape, the border reuses the
    // same shape, and padding comes last so content sits inside the border.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(c.tint)
            .border(1.dp, c.liveLine, shape)
            .padding(start = 12.dp, end = 10.dp, top = 11.dp, bottom = 11.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        IconTile(NmIcon.File, Modifier, 34.dp, 9.dp, 18.dp, c.card, c.navy)
        // Weight 1f gives the text column all leftover width, keeping the remove button pinned to
        // the end.
        Column(Modifier.weight(1f)) {
            // Falls back to the plain name when no report number has been issued yet
            val name = r.reportNo?.let { stringResource(Res.string.ticket_report_name, it) }
                ?: stringResource(Res.string.ticket_report_name_plain)
            Text(name, color = c.ink, maxLines = 1, style = nmText(13f, FontWeight.Bold))
            Text(r.sub, color = c.muted, style = NmType.tiny)
        }
        // A 17dp radius on a 34dp box makes a circle, and clipping before clickable keeps the
        // press ripple inside it.
        Box(
            Modifier
                .size(34.dp)
                .clip(RoundedCornerShape(17.dp))
                .handCursor()
                .clickable(role = Role.Button, onClick = onRemove),
            contentAlignment = Alignment.Center,
        ) {
            // The button shows only an icon, so this description is the only label screen readers
            // get.
            NmIconView(NmIcon.X, Modifier, 18.dp, c.muted, contentDescription = stringResource(Res.string.ticket_new_report_remove_cd))
        }
    }
}
