package com.calvovex.client.feature.check

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.calvovex.client.core.ui.components.RowDivider
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmType

// Layout pieces for the check screen: a thin divider, a titled group of rows, and a
// single check row with a state dot, a name and a value.

@Composable
private fun Divide() {
    androidx.compose.foundation.layout.Spacer(Modifier.height(4.dp))
    Box(
        Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(Nm.colors.line),
    )
}

@Composable
private fun Group(title: String, rows: List<CkRowUi>, last: Boolean = false) {
    GroupTitle(title)
    // Dividers go between rows only, never above the first; an empty list draws just the title.
    rows.forEachIndexed { i, r ->
        if (i > 0) RowDivider()
        // Only the final row of the last group gets 2dp extra bottom space; every other row gets
        // none.
        val bottom = if (last && i == rows.lastIndex) 2.dp else 0.dp
        CkLine(r, Modifier.padding(bottom = bottom))
    }
}

@Composable
private fun CkLine(r: CkRowUi, modifier: Modifier = Modifier) {
    val c = Nm.colors
    Row(
        modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        StateDot(r.state)
        Text(r.name, style = NmType.body, color = c.text, maxLines = 1)
        val valColor = when (r.state) {
            CkState.Warn -> c.warn
            CkState.Bad -> c.bad
            CkState.Waiting -> c.faint
            else -> c.muted
        }
        // Warn and Bad values are semibold as well as coloured; other states, including Waiting,
        // use the plain small style.
        val valStyle = when (r.state) {
            CkState.Warn, CkState.Bad -> NmType.smallSemi
            else -> NmType.small
        }
        Text(
            r.value,
            style = valStyle,
            color = valColor,
            modifier = Modifier.weight(1f),
            textAlign = TextAlign.End,
        )
    }
}
