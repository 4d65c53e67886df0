/*
 * Draws one hop of a chain in the edit list as a tappable row: a drag grip, the hop's 1-based
 * position, its name over a mono line of fp, via and region, an exit tag on the last hop, and a
 * remove button. The caller supplies the row and grip modifiers and both callbacks; this row only
 * lays them out.
 */
package com.calvovex.client.feature.config.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.calvovex.client.core.ui.components.NmTag
import com.calvovex.client.core.ui.components.RowDivider
import com.calvovex.client.core.ui.theme.MonoFont
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmRadius

@Composable
private fun HopEditRow(
    index: Int,
    last: Boolean,
    hop: HopRow,
    modifier: Modifier,
    gripModifier: Modifier,
    onClick: () -> Unit,
    onRemove: () -> Unit,
) {
    // clickable comes before padding, so the padded area is tappable too. Taps anywhere except the
    // remove button reach onClick.
    Row(
        modifier = modifier
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // drag grip — only the handle starts a reorder
        Column(
            modifier = gripModifier.padding(end = 10.dp).width(14.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(3.dp),
        ) {
            // Three 12 by 2 dp bars, 3 dp apart, form the handle. The caller's gripModifier sits
            // on this column alone, so any gesture it carries starts only here.
            repeat(3) {
                Box(Modifier.width(12.dp).height(2.dp).clip(NmRadius.xs).background(Nm.colors.text3))
            }
        }
        // Position badge: index 0 reads "1" and index 2 reads "3".
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier.size(23.dp).clip(CircleShape).background(Nm.colors.bg),
        ) { Text((index + 1).toString(), color = Nm.colors.text3, style = Nm.type.tiny) }
        // weight(1f) gives the text the width left after the grip, the badge, the tag and the
        // button, so a long name ends in an ellipsis and does not push them off the row.
        Column(Modifier.weight(1f).padding(start = 11.dp, end = 6.dp)) {
            Text(
                hop.name,
                color = Nm.colors.text,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = Nm.type.body.copy(fontWeight = FontWeight.SemiBold),
            )
            // fp goes through MonoFont.sub and is then joined with via and region by " · ".
            Text(
                "${MonoFont.sub(hop.fp)} · ${hop.via} · ${hop.region}",
                color = Nm.colors.text3,
                style = Nm.type.mono,
                modifier = Modifier.padding(top = 1.dp),
            )
        }
        // Only the last hop gets the exit tag, so reordering or removing hops moves the tag to
        // whichever hop ends up last.
        if (last) NmTag(text = "出口", fg = Nm.colors.accent, bg = Nm.colors.selBg)
        // A 36 dp touch target around a 16 dp close icon. It calls onRemove only, never onClick.
        IconButton(onClick = onRemove, modifier = Modifier.size(36.dp)) { Icon(Icons.Outlined.Close, "移除", tint = Nm.colors.text3, modifier = Modifier.size(16.dp)) }
    }
}
