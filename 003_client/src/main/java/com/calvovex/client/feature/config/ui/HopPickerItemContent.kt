package com.calvovex.client.feature.config.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp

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
            nodeName = AnnotatedString(p.name),
            sub = p.sub,
            inChain = p.inChain,
            current = p.current,
            loading = p.latency,
            padding = 20.dp,
            colourSize = 18.dp,
            colourGap = 8.dp,
            onClick = remember(onPick, p) { { onPick(p.key) } },
            // Rows already in the chain get a trailing mark.
            trailing = if (p.inChain) { { BasicText("\u2713") } } else null,
        )
    }
}
