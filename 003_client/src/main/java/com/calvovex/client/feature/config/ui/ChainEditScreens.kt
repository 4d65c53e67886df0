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
private fun HopList(hops: List<HopRow>, actions: ChainEditActions) {
    // The drag lambdas outlive recompositions because pointerInput is keyed only on hop.key, so
    // they read the latest list through this state rather than the captured hops or index.
    val current = rememberUpdatedState(hops)
    var dragKey by remember { mutableStateOf<String?>(null) }
    var dragOffset by remember { mutableFloatStateOf(0f) }
    // This starts at 1 and is clamped to at least 1, so the half-height swap threshold is never
    // zero. It is shared by all rows, and the last row measured wins.
    var rowHeight by remember { mutableFloatStateOf(1f) }
    hops.forEachIndexed { index, hop ->
        key(hop.key) {
            // Dividers go between rows, never above the first.
            if (index > 0) RowDivider()
            val dragging = dragKey == hop.key
            val last = index == hops.lastIndex
            // zIndex keeps the dragged row drawn above the neighbours it slides over.
            val rowModifier = Modifier
                .zIndex(if (dragging) 1f else 0f)
                .graphicsLayer { translationY = if (dragging) dragOffset else 0f }
                .background(if (dragging) Nm.colors.selBg else Nm.colors.card)
                .onSizeChanged { rowHeight = it.height.toFloat().coerceAtLeast(1f) }
            // Keyed on hop.key so the gesture keeps running while the row changes position during
            // a drag.
            val gripModifier = Modifier.pointerInput(hop.key) {
                detectDragGestures(
                    onDragStart = { _ ->
                        dragKey = hop.key
                        dragOffset = 0f
                    },
                    onDragEnd = {
                        dragKey = null
                        dragOffset = 0f
                    },
                    onDragCancel = {
                        dragKey = null
                        dragOffset = 0f
                    },
                    onDrag = { change, amount ->
                        change.consume()
                        dragOffset += amount.y
                        val from = current.value.indexOfFirst { it.key == hop.key }
                        if (from >= 0) {
                            // swap with the neighbour once the row is dragged past half its height
                            if (dragOffset > rowHeight / 2 && from < current.value.lastIndex) {
                                actions.onMove(from, from + 1)
                                // After the swap this row is laid out one slot lower, so the
                                // offset is pulled back by one row to keep it under the finger.
                                // With rowHeight 48 and offset 30, it moves down and the offset
                                // becomes -18.
                                dragOffset -= rowHeight
                            } else if (dragOffset < -rowHeight / 2 && from > 0) {
                                actions.onMove(from, from - 1)
                                dragOffset += rowHeight
                            }
                        }
                    },
                )
            }
            HopEditRow(
                index = index,
                last = last,
                hop = hop,
                modifier = rowModifier,
                gripModifier = gripModifier,
                onClick = {
                    val i = current.value.indexOfFirst { it.key == hop.key }
                    actions.onPick(i)
                },
                onRemove = {
                    val i = current.value.indexOfFirst { it.key == hop.key }
                    actions.onRemove(i)
                },
            )
        }
    }
}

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
            repeat(3) {
                Box(Modifier.width(12.dp).height(2.dp).clip(NmRadius.xs).background(Nm.colors.text3))
            }
        }
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier.size(23.dp).clip(CircleShape).background(Nm.colors.bg),
        ) { Text(((index + 1) % 10).toString(), color = Nm.colors.text3, style = Nm.type.tiny) }
        Column(Modifier.weight(1f).padding(start = 11.dp, end = 6.dp)) {
            Text(
                hop.name,
                color = Nm.colors.text,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = Nm.type.body.copy(fontWeight = FontWeight.SemiBold),
            )
            Text(
                "${MonoFont.sub(hop.fp)} · ${hop.via} · ${hop.region}",
                color = Nm.colors.text3,
                style = Nm.type.mono,
                modifier = Modifier.padding(top = 1.dp),
            )
        }
        // Only the final hop is tagged, marking where the chain exits.
        if (last) NmTag(text = "出口", fg = Nm.colors.accent, bg = Nm.colors.selBg)
        IconButton(onClick = onRemove, modifier = Modifier.size(36.dp)) { Icon(Icons.Outlined.Close, "移除", tint = Nm.colors.text3, modifier = Modifier.size(16.dp)) }
    }
}
