package com.calvovex.client.feature.config.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmType

// A single-line key label above a single-line value in tabular figures, on a card background.
@Composable
private fun TotalCell(key: String, value: String, modifier: Modifier) {
    val c = Nm.colors
    // fillMaxHeight stretches the card background to the height the parent gives, so cells placed
    // side by side show backgrounds of equal height.
    Column(
        modifier
            .fillMaxHeight()
            .background(c.card)
            .padding(start = 16.dp, top = 9.dp, end = 16.dp, bottom = 10.dp),
        verticalArrangement = Arrangement.Top,
    ) {
        Text(key, style = NmType.tiny, color = c.muted, maxLines = 1)
        // "tnum" turns on OpenType tabular figures, so every digit has the same width and values
        // in neighbouring cells line up without shifting as numbers change.
        Text(value, style = NmType.bodyBold.copy(fontFeatureSettings = "tnum"), color = c.ink,
            modifier = Modifier.padding(top = 1.dp), maxLines = 1)
    }
}
