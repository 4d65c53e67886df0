package com.calvovex.client.feature.config.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.text.AnnotatedString

import com.calvovex.client.core.ui.components.RowDivider

/**
 * Render one hop row, with a divider above every row but the first.
 */
class HopPickerItemContent(
    private val items: List<PickRow>,
    private val onPick: (String) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val p = items[index]
        if (index > 0) RowDivider()
        // Picking a row reports its key, not its index or its display name.
        NodeLine(
            title = AnnotatedString(p.name),
            subtitle = p.sub,
            checked = p.current,
            latency = p.latency,
            onClick = remember(onPick, p) { { onPick(p.key) } },
            // Rows already in the chain get a mark after the name.
            marker = if (p.inChain) { { Row(content = HopPickerMarks.InChainPill) } } else null,
        )
    }
}
