/*
 * Renders the hop list of a chain editor with the Nm theme. HopStepRow lays out one hop as a
 * numbered badge, a one-line name and subtitle, an optional health chip and an optional remove
 * button. HealthChip turns a HealthKind into a tinted pill with a localized label. ChainStatChip
 * shows a key/value pair beside a status dot. HopRow holds the display data for one hop.
 */
package com.calvovex.client.feature.config.ui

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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.calvovex.client.core.ui.components.IconButton
import com.calvovex.client.core.ui.components.handCursor
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.icons.NmIconView
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmShape
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.config_chain_health_bad
import com.calvovex.client.resources.config_chain_health_ok
import com.calvovex.client.resources.config_chain_health_warn
import com.calvovex.client.resources.config_chain_hop_n
import com.calvovex.client.resources.config_chain_remove
import org.jetbrains.compose.resources.stringResource

// 跳列表数据。
data class HopRow(val id: String, val name: String, val sub: AnnotatedString, val latency: String)

@Composable
private fun ChainStatChip(k: String, v: String, live: Boolean) {
    val c = Nm.colors
    Row(
        modifier = Modifier
            .clip(NmShape.lg)
            .background(c.bgElev)
            .border(1.dp, c.line, NmShape.lg)
            .padding(horizontal = 9.dp, vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The 5dp dot is the live indicator, drawn c.ok when live is true and c.faint otherwise.
        Box(
            modifier = Modifier.size(5.dp).clip(CircleShape).background(if (live) c.ok else c.faint),
        )
        Text(k, color = c.faint, style = NmType.label)
        Text(v, color = c.muted, style = NmType.mono.copy(fontWeight = FontWeight.SemiBold))
    }
}

@Composable
private fun HealthChip(kind: HealthKind) {
    val c = Nm.colors
    // Each kind pairs a translucent background with a solid foreground of the same hue, so WARN
    // puts warnAlpha16 behind warn text; both when blocks are exhaustive, so a new kind must be
    // added to each.
    val (bg, fg) = when (kind) {
        HealthKind.OK -> c.okAlpha12 to c.ok
        HealthKind.WARN -> c.warnAlpha16 to c.warn
        HealthKind.BAD -> c.dangerAlpha14 to c.danger
    }
    Box(
        modifier = Modifier
            .clip(NmShape.sm)
            .background(bg)
            .padding(horizontal = 5.dp, vertical = 1.dp),
    ) {
        Text(
            when (kind) {
                HealthKind.OK -> stringResource(Res.string.config_chain_health_ok)
                HealthKind.WARN -> stringResource(Res.string.config_chain_health_warn)
                HealthKind.BAD -> stringResource(Res.string.config_chain_health_bad)
            },
            color = fg, style = NmType.labelXs,
        )
    }
}

@Composable
fun HopStepRow(
    index: Int,
    name: String,
    sub: String,
    chip: HealthKind? = null,
    last: Boolean = false,
    onRemove: (() -> Unit)? = null,
) {
    val c = Nm.colors
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The label is 1-based, so index 0 formats config_chain_hop_n with 1. The badge is active
        // only on a last row that is not the first: a single hop (index 0, last) stays inactive,
        // while index 2 with last set is active.
        HopBadge(stringResource(Res.string.config_chain_hop_n, index + 1), active = last && index > 0)
        // weight(1f) gives the text column all the width left after the badge, chip and button,
        // which keep their own size.
        Column(Modifier.weight(1f)) {
            Text(name, color = c.ink, style = NmType.body, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(sub, color = c.muted, style = NmType.tiny, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        if (chip != null) HealthChip(chip)
        // The remove button shows only when a callback is given, so passing null leaves the row
        // without one.
        if (onRemove != null) {
            IconButton(NmIcon.X, onRemove, tint = c.faint, decor = false,
                width = 24.dp, height = 20.dp,
                contentDescription = stringResource(Res.string.config_chain_remove))
        }
    }
}
