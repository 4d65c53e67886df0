/*
 * Draws the app's bottom tab bar and the small dot it uses for badges. BottomNav loops over
 * MainTab.entries, so the tab order follows the enum. It holds no state and only reports taps
 * through onSelect, so the caller must change the selected tab. UpdateDot is public and is reused
 * outside the bar.
 */
package com.calvovex.client.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.calvovex.client.core.ui.icons.NmIconView
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmDims
import com.calvovex.client.core.ui.theme.NmType

/**
 * The main tab bar, [NmDims.navHeight] tall over the navigation-bar inset: each [MainTab] shows its
 * icon and its entry of [labels], navy when it is [tab]; a tab in [badges] gets an [UpdateDot].
 */
@Composable
fun BottomNav(
    tab: MainTab,
    labels: Map<MainTab, String>,
    onSelect: (MainTab) -> Unit,
    badges: Set<MainTab>,
) {
    val c = Nm.colors
    // The hairline, the row and then NavigationBarSpacer sit in one card-coloured column, so the
    // background also runs under the system navigation bar.
    Column(Modifier.fillMaxWidth().background(c.card)) {
        Box(Modifier.fillMaxWidth().height(1.dp).background(c.line))
        Row(Modifier.fillMaxWidth().height(NmDims.navHeight)) {
            // weight(1f) gives every tab an equal share of the width, whatever the length of its
            // label.
            for (t in MainTab.entries) {
                // One tint serves both the icon and the label, so the selected tab turns navy as a
                // whole.
                val tint = if (t == tab) c.navy else c.faint
                // selectable with Role.Tab reports the selection to accessibility; tapping the
                // current tab still calls onSelect.
                Column(
                    Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .handCursor()
                        .selectable(selected = t == tab, role = Role.Tab) { onSelect(t) },
                    verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterVertically),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The Box lets the dot overlay the 22dp icon at its top-end corner, pushed 3dp
                    // right and 2dp up so it sits partly outside the icon.
                    Box {
                        NmIconView(t.icon, size = 22.dp, tint = tint)
                        if (t in badges) UpdateDot(Modifier.align(Alignment.TopEnd).offset(x = 3.dp, y = (-2).dp))
                    }
                    // A tab with no entry in labels falls back to its enum name.
                    Text(labels[t] ?: t.name, color = tint, style = if (t == tab) NmType.tinyBold else NmType.tiny, maxLines = 1)
                }
            }
        }
        NavigationBarSpacer()
    }
}

/** A small `badDot` dot marking news, e.g. an available update. */
@Composable
fun UpdateDot(modifier: Modifier = Modifier) {
    // clip comes before background, so the 8dp square is painted as a circle.
    Box(modifier.size(8.dp).clip(CircleShape).background(Nm.colors.badDot))
}
