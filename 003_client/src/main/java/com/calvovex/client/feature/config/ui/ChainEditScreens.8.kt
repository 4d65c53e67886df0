/*
 * Renders an editor for an ordered chain of hops: a name field, a drag-to-reorder list of hops
 * joined by arrows, then save-blocking problems, whitelist notes, warnings and a rules note. Every
 * change leaves through a ChainEditActions callback, and everything shown is read from
 * ChainEditState; the screen keeps only transient drag state of its own. While a finger holds a
 * row, the reorder is tracked locally in pixels and reported once, through onMove, on release.
 * Save enablement comes straight from state.canSave.
 */
package com.calvovex.client.feature.config.ui

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.calvovex.client.core.ui.components.Banner
import com.calvovex.client.core.ui.components.NmCard
import com.calvovex.client.core.ui.components.NmTextField
import com.calvovex.client.core.ui.components.NoteRow
import com.calvovex.client.core.ui.components.Tone
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.config_chain_cant_save
import com.calvovex.client.resources.config_chain_name
import com.calvovex.client.resources.config_chain_order
import com.calvovex.client.resources.config_chain_order_sub
import com.calvovex.client.resources.config_chain_rules
import com.calvovex.client.resources.config_chain_title
import org.jetbrains.compose.resources.stringResource

/**
 * Callbacks through which the caller owns every edit; the screen below calls onBack, onSave,
 * onName and onMove directly, and onMove receives positions in state.hops.
 */
internal data class ChainEditActions(
    val onBack: () -> Unit,
    val onName: (String) -> Unit,
    val onAdd: (type: String) -> Unit,
    val onDirect: () -> Unit,
    val onRemove: (Int) -> Unit,
    val onMove: (from: Int, to: Int) -> Unit,
    val onSave: () -> Unit,
    val onUseOgh: () -> Unit,
    val onWhitelistStorage: (WhitelistNote) -> Unit,
)

// ─────────────────────────── screen ───────────────────────────

@Composable
internal fun ChainEditScreen(
    state: ChainEditState,
    actions: ChainEditActions,
    modifier: Modifier = Modifier,
) {
    val c = state.c

    /**
     * The save button's enabled flag is taken as given from state.canSave; this screen does not
     * derive it from problems.
     */
    NmSubpage(
        title = stringResource(Res.string.config_chain_title),
        onBack = actions.onBack,
        onSave = actions.onSave,
        saveEnabled = state.canSave,
        modifier = modifier,
    ) {
        Sections {
            NmTextField(
                value = state.name,
                onValueChange = actions.onName,
                label = stringResource(Res.string.config_chain_name),
                placeholder = state.autoName.ifEmpty { null },
            )
            Column {
                Row(
                    Modifier.fillMaxWidth().padding(start = 2.dp, end = 2.dp, bottom = 8.dp),
                    verticalAlignment = Alignment.Bottom,
                ) {
                    Text(
                        stringResource(Res.string.config_chain_order),
                        Modifier.alignByBaseline().weight(1f),
                        color = c.ink,
                        style = NmType.row.copy(fontWeight = FontWeight.Bold),
                    )
                    Text(
                        stringResource(Res.string.config_chain_order_sub),
                        Modifier.alignByBaseline(),
                        color = c.muted,
                        style = NmType.small,
                    )
                }
                NmCard {
                    // -1 means no row is in hand; any value from 0 up is the lifted row's index
                    // and switches the other rows to rowNudge offsets.
                    var dragFrom by remember { mutableIntStateOf(-1) }
                    var dragFinger by remember { mutableFloatStateOf(0f) }        // hand position, column-relative
                    // Slot pitch measured from the list's layout; it stays 0 until the first
                    // layout pass.
                    var rowHeightPx by remember { mutableFloatStateOf(0f) }
                    var snap by remember { mutableStateOf<Pair<Int, Float>?>(null) } // drop rest offset
                    // Keyed on snap, so each new drop offset restarts the effect; it waits one
                    // frame, then clears, and the null check keeps that clear from doing more
                    // work.
                    LaunchedEffect(snap) {
                        if (snap != null) {
                            withFrameNanos { }
                            snap = null
                        }
                    }

                    // The row’s travel is measured from its current slot, so the finger is mapped
                    // through the live slot height (gap included) rather than a row height.
                    fun slotOf(finger: Float): Int =
                        slotAt(finger, rowHeightPx, state.hops.size)

                    // Total height divided by hop count gives the pitch, e.g. 3 hops in 300px give
                    // 100px; coerceAtLeast(1) avoids dividing by zero on an empty list.
                    Column(Modifier.onGloballyPositioned { coords ->
                        val h = coords.size.height.toFloat() / state.hops.size.coerceAtLeast(1)
                        // Writing only on change keeps layout from scheduling another
                        // recomposition every pass.
                        if (h != rowHeightPx) rowHeightPx = h
                    }) {
                        state.hops.forEachIndexed { i, hop ->
                            val lifted = i == dragFrom
                            // While a row is in hand it rides the finger; everything else
                            // holds its slot. On release, a single frame stays offset from
                            // the row’s new slot (so the drop settles), then the snap is
                            // cleared — every row, including the dragged one, is already at
                            // that offset, so the clear doesn’t jump. On over-scroll the
                            // finger pins the held row to the end, and rows in between slide
                            // back by the overflow, closing the gap so the row sits ON the
                            // arrow instead of floating above it.
                            val offset = when {
                                // dragFinger starts at rowHeightPx * i, so the offset starts at 0
                                // and then equals the total vertical drag; with i = 1, pitch 100
                                // and a 150px drag, the finger is 250 and the offset is 150.
                                lifted -> dragFinger - rowHeightPx * i
                                // After a drop, the row now at the snap index is drawn at the
                                // stored rest offset for one frame.
                                snap?.first == i -> snap!!.second
                                dragFrom >= 0 -> rowNudge(i, dragFrom, slotOf(dragFinger), rowHeightPx, state.hops.size)
                                else -> 0f
                            }
                            ChainRow(
                                index = i,
                                total = state.hops.size,
                                hop = hop,
                                editable = true,
                                c = c,
                                dragHandle = {
                                    Box(
                                        Modifier
                                            .size(32.dp)
                                            .pointerInput(i, state.hops.size, rowHeightPx) {
                                                detectDragGestures(
                                                    onDragStart = {
                                                        dragFrom = i
                                                        dragFinger = rowHeightPx * i
                                                        snap = null
                                                    },
                                                    onDrag = { change, delta ->
                                                        change.consume()
                                                        dragFinger += delta.y
                                                    },
                                                    onDragEnd = {
                                                        val from = dragFrom
                                                        val target = slotOf(dragFinger)
                                                        // Only rest one frame off — the offset decays at once, so a
                                                        // long fling can't stretch the drop into a slow settle.
                                                        snap = if (target != from)
                                                            target to (rowHeightPx * from - rowHeightPx * target)
                                                        else null
                                                        dragFrom = -1
                                                        if (target != from) actions.onMove(from, target)
                                                    },
                                                    onDragCancel = { dragFrom = -1; snap = null; },
                                                )
                                            },
                                        contentAlignment = Alignment.Center,
                                    ) {
                                        NmIcon(NmGlyph.Drag, size = 18.dp, tint = c.ink)
                                    }
                                },
                                modifier = Modifier
                                    .zIndex(if (lifted) 1f else 0f)
                                    .graphicsLayer {
                                        translationY = offset
                                        shadowElevation = if (lifted) 14f else 0f
                                    },
                            )
                            // Arrows go only between hops, so n hops get n - 1 arrows.
                            if (i < state.hops.lastIndex) {
                                ArrowCap(c = c, compact = true)
                            }
                        }
                    }
                    NmDashedAdd("添加跳板", onClick = {})
                }
            }

            Column {
                // All problems are joined one per line into a single error banner.
                if (state.problems.isNotEmpty()) {
                    Banner(
                        tone = Tone.Bad,
                        title = stringResource(Res.string.config_chain_cant_save),
                        body = state.problems.joinToString("\n"),
                    )
                }
                // Only the first whitelist banner, and only when no problem banner precedes it,
                // drops the 10dp top gap.
                state.whitelist.forEachIndexed { i, w ->
                    Banner(
                        tone = Tone.Warn,
                        modifier = Modifier.padding(top = if (i <= 0 && state.problems.isEmpty()) 0.dp else 10.dp),
                        title = w.title,
                        body = AnnotatedString(w.text),
                        action = { WhitelistButton(w, c) },
                    )
                }
                // The same spacing rule as the whitelist banners, extended to also check for
                // whitelist banners above.
                state.warnings.forEachIndexed { i, w ->
                    Banner(
                        tone = Tone.Warn,
                        title = null,
                        body = w,
                        modifier = Modifier.padding(
                            top = if (i <= 0 && state.problems.isEmpty() && state.whitelist.isEmpty()) 0.dp else 10.dp,
                        ),
                    )
                }

                // The 14dp gap appears only when at least one banner of any kind is shown above
                // the note.
                NoteRow(
                    text = stringResource(Res.string.config_chain_rules),
                    modifier = Modifier.padding(
                        start = 2.dp,
                        top = if (state.problems.isNotEmpty() || state.whitelist.isNotEmpty() || state.warnings.isNotEmpty()) 14.dp else 0.dp,
                        end = 2.dp,
                    ),
                )
            }
        }
    }

}
