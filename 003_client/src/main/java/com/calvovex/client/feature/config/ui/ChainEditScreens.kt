/*
 * Renders the page for creating or editing a multi-hop chain, and the content of the sheet that
 * picks a hop, in Compose. ChainEditScreen draws whatever ChainEditState holds: the name field,
 * the ordered hop card, the problem and warning banners, and a bottom bar with test and save
 * buttons. Every edit leaves through a ChainEditActions callback, and nothing is changed locally.
 * HopList keeps the only local state, which is the drag in progress, and reorders hops by calling
 * onMove. HopPickerContent shows a title, a search box and a lazy list that buildHopPickerList
 * fills from HopPickerState, and it reports picks and group toggles by their string keys.
 */
package com.calvovex.client.feature.config.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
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
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.calvovex.client.core.ui.components.Banner
import com.calvovex.client.core.ui.components.BottomActionBar
import com.calvovex.client.core.ui.components.BtnStyle
import com.calvovex.client.core.ui.components.IconButton
import com.calvovex.client.core.ui.components.NmButton
import com.calvovex.client.core.ui.components.NmCard
import com.calvovex.client.core.ui.components.NmPage
import com.calvovex.client.core.ui.components.NmTag
import com.calvovex.client.core.ui.components.NmTextField
import com.calvovex.client.core.ui.components.NoteRow
import com.calvovex.client.core.ui.components.RowDivider
import com.calvovex.client.core.ui.components.SectionHeader
import com.calvovex.client.core.ui.components.Sections
import com.calvovex.client.core.ui.components.Tone
import com.calvovex.client.core.ui.components.handCursor
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.icons.NmIconView
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmColors
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.config_chain_add_hop
import com.calvovex.client.resources.config_chain_cant_save
import com.calvovex.client.resources.config_chain_edit_title
import com.calvovex.client.resources.config_chain_exit_ip
import com.calvovex.client.resources.config_chain_go_web
import com.calvovex.client.resources.config_chain_hop_n
import com.calvovex.client.resources.config_chain_name
import com.calvovex.client.resources.config_chain_new_title
import com.calvovex.client.resources.config_chain_no_hops
import com.calvovex.client.resources.config_chain_order
import com.calvovex.client.resources.config_chain_order_sub
import com.calvovex.client.resources.config_chain_remove
import com.calvovex.client.resources.config_chain_rules
import com.calvovex.client.resources.config_chain_total
import com.calvovex.client.resources.config_collapse
import com.calvovex.client.resources.config_more
import com.calvovex.client.resources.config_pick_nothing
import com.calvovex.client.resources.config_pick_search
import com.calvovex.client.resources.config_save
import com.calvovex.client.resources.config_test_first
import org.jetbrains.compose.resources.stringResource

/** 新建/编辑多跳链路：名称、各跳（可拖动调整顺序）、不能保存的原因与提示，底栏「先测一下」「保存」。 */
@Composable
fun ChainEditScreen(state: ChainEditState, actions: ChainEditActions) {
    val c = Nm.colors
    // The title switches between the edit and new strings on state.editing, and back navigation
    // goes straight to actions.onClose.
    NmPage(
        title = stringResource(if (state.editing) Res.string.config_chain_edit_title else Res.string.config_chain_new_title),
        onBack = actions.onClose,
        bottomBar = { ChainEditBottomBar(actions, state) },
    ) {
        ChainEditBody(state, actions, c)
    }
}

/**
 * Each button takes weight(1f), so the two share the bar width equally. Each button's loading flag
 * comes from its own state field (testing or saving), so one spinner can run without the other.
 * The buttons only fire callbacks.
 */
@Composable
private fun ChainEditBottomBar(actions: ChainEditActions, state: ChainEditState) {
    BottomActionBar {
        NmButton(stringResource(Res.string.config_test_first), actions.onTest,
            style = BtnStyle.Ghost, icon = NmIcon.Pulse, loading = state.testing,
            modifier = Modifier.weight(1f))
        NmButton(stringResource(Res.string.config_save), actions.onSave,
            loading = state.saving,
            modifier = Modifier.weight(1f))
    }
}

// Page content of the chain edit screen: all sections live inside one Sections block.
@Composable
private fun ColumnScope.ChainEditBody(
  state: ChainEditState,
  actions: ChainEditActions,
  c: NmColors,
) {
  Sections {
    ChainEditSections(state, actions, c)
  }
}

// The sections: name, the hop card, then the problem, whitelist and warning banners over the
// rules note.
@Composable
private fun ColumnScope.ChainEditSections(state: ChainEditState, actions: ChainEditActions, c: NmColors) {
    // autoName is shown as the placeholder only when it is non-empty. ifEmpty turns an empty
    // autoName into null, so no blank placeholder is passed.
    NmTextField(
        value = state.name,
        onValueChange = actions.onName,
        label = stringResource(Res.string.config_chain_name),
        placeholder = state.autoName.ifEmpty { null },
    )
    Column {
        SectionHeader(stringResource(Res.string.config_chain_order), trailing = stringResource(Res.string.config_chain_order_sub))
        NmCard { ChainEditCardContent(state, c, actions) }
    }
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        if (state.problems.isNotEmpty()) {
            // All problems go into one Bad banner, one per line, and the banner appears only when
            // at least one problem exists.
            Banner(Tone.Bad, stringResource(Res.string.config_chain_cant_save), state.problems.joinToString("\n"))
        }
        // Each whitelist note gets its own Warn banner, with the go-to-web row as extra content
        // whose click calls that note's onGo.
        state.whitelist.forEach { w ->
            Banner(Tone.Warn, title = w.title, text = AnnotatedString(w.text)) { GoWebBannerRow(w, c) }
        }
        // Plain warnings get untitled Warn banners, one per string.
        state.warnings.forEach { Banner(Tone.Warn, null, it) }
        NoteRow(stringResource(Res.string.config_chain_rules), Modifier.padding(horizontal = 2.dp))
    }
}

// Card content listing the chain's hops, the add-hop row and the totals row.
@Composable
private fun ColumnScope.ChainEditCardContent(state: ChainEditState, c: NmColors, actions: ChainEditActions) {
    // The empty note is drawn in addition to HopList, which draws nothing for an empty list, so
    // the card still shows the add row and the totals.
    if (state.hops.isEmpty()) {
        Text(stringResource(Res.string.config_chain_no_hops), color = c.muted, style = NmType.note,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp))
    }

    HopList(state.hops, actions)

    // The add row appears only when state.canAdd is true, and a tap calls actions.onAdd with no
    // index.
    if (state.canAdd) {
        RowDivider()
        Row(
            modifier = Modifier.fillMaxWidth().handCursor().clickable(onClick = actions.onAdd)
                .padding(horizontal = 16.dp, vertical = 9.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            NmIconView(NmIcon.Plus, size = 15.dp, tint = c.navy)
            Text(stringResource(Res.string.config_chain_add_hop), color = c.navy, style = NmType.noteSemi)
        }
    }

    // Total + exit-IP summary bar.
    RowDivider()
    // IntrinsicSize.Min sizes the row to its taller cell, so both cells' fillMaxHeight stretch to
    // match. Because the cells paint c.card over the row's c.soft, the empty 1dp box between them
    // shows through as a full-height soft divider.
    Row(
        Modifier.fillMaxWidth().height(IntrinsicSize.Min).background(c.soft),
        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top,
    ) {
        TotalCell(stringResource(Res.string.config_chain_total), state.total, Modifier.weight(1f))
        Box(Modifier.width(1.dp).fillMaxHeight()) // full-height gap between the two cells
        TotalCell(stringResource(Res.string.config_chain_exit_ip), state.exitIp, Modifier.weight(1f))
    }
}

/**
 * Draws the hop rows and turns vertical drags on each row's grip into a sequence of single-step
 * onMove calls. The caller is expected to pass back the reordered list on the next composition.
 */
@Composable
private fun HopList(hops: List<HopRow>, actions: ChainEditActions) {
    // Drag and click lambdas outlive a single composition, so they read hops through this holder.
    // After each onMove they then find the hop's current index, not the index from when the
    // gesture started.
    val current = rememberUpdatedState(hops)
    // dragKey holds the key of the row being dragged, or null when no drag is running. Only that
    // row is lifted, translated and highlighted.
    var dragKey by remember { mutableStateOf<String?>(null) }
    var dragOffset by remember { mutableFloatStateOf(0f) }
    // One height is shared by every row and overwritten by whichever row was measured last. It
    // starts at 1 and is clamped to at least 1, so the half-height threshold is never zero.
    var rowHeight by remember { mutableFloatStateOf(1f) }
    hops.forEachIndexed { index, hop ->
        key(hop.key) {
            if (index > 0) RowDivider()
            val dragging = dragKey == hop.key
            val last = index == hops.lastIndex
            // zIndex draws the dragged row above its neighbours, and the graphicsLayer translation
            // moves it only visually, so layout and the other rows are not disturbed.
            val rowModifier = Modifier
                .zIndex(if (dragging) 1f else 0f)
                .graphicsLayer { translationY = if (dragging) dragOffset else 0f }
                .background(if (dragging) Nm.colors.selBg else Nm.colors.card)
                .onSizeChanged { rowHeight = it.height.toFloat().coerceAtLeast(1f) }
            // The detector is keyed on hop.key rather than on the index, so it is not restarted
            // when a move changes this row's position mid-drag.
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
                                // Example with rowHeight 60: a drag reaching offset 35 exceeds 30,
                                // so the row moves down one slot and the offset becomes -25. That
                                // places it 25px above its new slot, which is where the finger
                                // still is. At most one swap happens per drag event.
                                actions.onMove(from, from + 1)
                                dragOffset -= rowHeight
                            } else if (dragOffset < -rowHeight / 2 && from > 0) {
                                // This mirrors the downward case. Past minus half a row, and when
                                // not already first, the row moves up one slot and the offset
                                // gains a row height to keep it under the finger.
                                actions.onMove(from, from - 1)
                                dragOffset += rowHeight
                            }
                        }
                    },
                )
            }
            // Click and remove look up the hop's index in the latest list at the moment of the tap
            // instead of using the composed index, which can be stale after a move.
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
/**
 * 编辑规则链中的一跳:拖拽手柄、序号、名称与延迟,可点击、可移除。
 */
@Composable
private fun HopEditRow(index: Int, last: Boolean, hop: HopRow, modifier: Modifier,
                       gripModifier: Modifier, onClick: () -> Unit, onRemove: () -> Unit) {
    val c = Nm.colors
    Row(
        modifier = modifier
            .fillMaxWidth()
            .handCursor()
            .clickable(onClick = onClick)
            .padding(start = 10.dp, top = 11.dp, end = 8.dp, bottom = 11.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // 拖拽手柄
        Box(
            modifier = gripModifier.size(24.dp),
            contentAlignment = Alignment.Center,
        ) {
            NmIconView(icon = NmIcon.Grid, tint = c.faint, size = 18.dp)
        }
        // Badge numbers are 1-based. Only the last hop is highlighted, and only when there are at
        // least two hops, so a single hop never looks active.
        HopBadge(stringResource(Res.string.config_chain_hop_n, index + 1), active = last && index > 0)
        Column(Modifier.weight(1f)) {
            Text(hop.name, color = c.ink, style = NmType.row,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(hop.sub, color = c.muted, style = NmType.tiny,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // Every hop after the first shows its latency as an increment (plus); the first hop never does.
        LatencyText(hop.latency, plus = index > 0)
        // Removing reports only through onRemove. The row disappears when the caller drops it from
        // the list.
        IconButton(NmIcon.X, onRemove, tint = c.faint,
            size = 28.dp, iconSize = 16.dp,
            contentDescription = stringResource(Res.string.config_chain_remove))
    }
}

// The hop number tag; it stands out on the exit hop.
@Composable
private fun HopBadge(text: String, active: Boolean) {
    val c = Nm.colors
    // An active badge uses navy on tint, and any other badge uses muted on soft.
    NmTag(text, fg = if (active) c.navy else c.muted, bg = if (active) c.tint else c.soft)
}

// A single-line key label above a single-line value in tabular figures, on a card background.
@Composable
private fun TotalCell(key: String, value: String, modifier: Modifier) {
    val c = Nm.colors
    Column(
        modifier
            .fillMaxHeight()
            .background(c.card)
            .padding(start = 16.dp, top = 9.dp, end = 16.dp, bottom = 10.dp),
        verticalArrangement = Arrangement.Top,
    ) {
        Text(key, style = NmType.tiny, color = c.muted, maxLines = 1)
        Text(value, style = NmType.bodyBold.copy(fontFeatureSettings = "tnum"), color = c.ink,
            modifier = Modifier.padding(top = 1.dp), maxLines = 1)
    }
}

// Banner content: a clickable row with the go-to-web link text and an external-link icon.
@Composable
private fun ColumnScope.GoWebBannerRow(w: WhitelistNote, c: NmColors) {
    Row(
        modifier = Modifier.padding(top = 8.dp).handCursor().clickable(onClick = w.onGo),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(stringResource(Res.string.config_chain_go_web),
            color = c.warn,
            style = NmType.noteBold)
        NmIconView(NmIcon.Ext, size = 14.dp, tint = c.warn)
    }
}

// Hop picker: title and subtitle, a search box and a height-capped list of hops.
@Composable
fun HopPickerContent(
    state: HopPickerState,
    onQuery: (String) -> Unit,
    onPick: (String) -> Unit,
    onToggleGroup: (String) -> Unit,
) {
    val c = Nm.colors
    Column(Modifier.fillMaxWidth()) {
        Column(Modifier.fillMaxWidth().padding(start = 20.dp, end = 20.dp, top = 2.dp, bottom = 12.dp)) {
            Text(
                state.title,
                style = sheetTitleStyle,
                color = c.ink,
                maxLines = 1,
            )
            Text(
                state.subtitle,
                style = NmType.small,
                color = c.muted,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        SearchBox(
            value = state.query,
            onValue = onQuery,
            modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 6.dp),
        )
        // The height cap keeps a long hop list scrolling inside the sheet instead of growing past
        // 550dp.
        LazyColumn(
            Modifier
                .fillMaxWidth()
                .heightIn(max = 550.dp),
        ) {
            // The LazyListScope receiver is handed over explicitly, so the builder can add items
            // while itself being a plain non-composable function.
            buildHopPickerList(state, c, onPick, onToggleGroup, this)
        }
    }
}

/**
 * This is a single-line field that holds no text of its own. Every keystroke goes to onValue, and
 * what it displays is whatever value the caller passes back, which here is state.query.
 */
@Composable
private fun SearchBox(value: String, onValue: (String) -> Unit, modifier: Modifier = Modifier) {
    val c = Nm.colors
    val shape = RoundedCornerShape(10.dp)
    BasicTextField(
        value = value, onValueChange = onValue,
        textStyle = NmType.body.copy(color = c.ink),
        singleLine = true,
        cursorBrush = SolidColor(c.navy),
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        modifier = modifier.fillMaxWidth(),
        decorationBox = { inner -> searchBoxContent(shape, c, value, inner) },
    )
}

/**
 * Fills the hop picker list: one header per group with rows, the group's rows and,
 * when rows are hidden or the group is expanded, a toggle row.
 */
private fun buildHopPickerList(
    state: HopPickerState,
    c: NmColors,
    onPick: (String) -> Unit,
    onToggleGroup: (String) -> Unit,
    lazyColumn: LazyListScope,
) {
    // Groups with no rows are dropped entirely, with no header and no toggle. The nothing-found
    // message appears only when no group has rows.
    val visible = state.groups.filter { it.rows.isNotEmpty() }
    if (visible.isEmpty()) {
        lazyColumn.item { hopPickerEmptyItem(state, c) }
    }
    // gi counts only visible groups, so the first shown group never gets a divider above its
    // header, even if earlier groups were filtered out.
    visible.forEachIndexed { gi, g ->
        lazyColumn.item(key = "gh:${g.key}") { hopPickerGroupHeader(gi, g, c) }
        // Row keys come from hopPickerRowKey. The gh:, r: and more: prefixes keep header, row and
        // toggle keys from colliding within the same lazy list.
        lazyColumn.items(
            g.rows.size,
            key = HopPickerKey({ index: Int, row: PickRow -> hopPickerRowKey(g, index, row) }, g.rows),
            contentType = HopPickerContentType(g.rows),
        ) { index -> with(HopPickerItemContent(g.rows, onPick)) { Content(index) } }
        // A toggle row appears when rows are hidden, offering more, or when the group is expanded,
        // offering collapse. A fully shown group that was never expanded gets no toggle.
        if (g.hidden > 0 || g.expanded) {
            lazyColumn.item(key = "more:${g.key}") { hopPickerMoreRow(g, onToggleGroup) }
        }
    }
}

/** Search box decoration: search glyph, placeholder while empty, and the inner field. */
@Composable
private fun searchBoxContent(
    shape: RoundedCornerShape,
    c: NmColors,
    value: String,
    inner: @Composable () -> Unit,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .height(38.dp)
            .clip(shape)
            .background(c.paper)
            .border(1.dp, c.line, shape)
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        NmIconView(NmIcon.Search, size = 16.dp, tint = c.faint)
        Box(Modifier.weight(1f)) {
            // The placeholder sits in the same Box as the inner field and is drawn only while the
            // value is empty. It disappears with the first typed character.
            if (value.isEmpty()) {
                Text(
                    stringResource(Res.string.config_pick_search),
                    color = c.faint,
                    maxLines = 1,
                    style = NmType.body,
                )
            }
            inner()
        }
    }
}

@Composable
private fun LazyItemScope.hopPickerEmptyItem(
    state: HopPickerState,
    c: NmColors,
) {
  // The query is trimmed before it goes into the nothing-found message, so leading and trailing
  // spaces do not show in the text.
  val s = stringResource(Res.string.config_pick_nothing, state.query.trim())
  Text(
    text = s,
    modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp),
    style = NmType.note,
    color = c.muted,
  )
}

@Composable
private fun LazyItemScope.hopPickerGroupHeader(
    gi: Int,
    g: PickGroup,
    c: NmColors,
) {
  Column {
    // The divider goes above every visible group after the first, separating it from the previous
    // group's rows or toggle.
    if (gi > 0) RowDivider(Modifier.padding(top = 4.dp))
    Text(
      text = g.title,
      modifier = Modifier.padding(start = 20.dp, top = 12.dp, end = 20.dp, bottom = 4.dp),
      style = NmType.tiny.copy(fontWeight = FontWeight.Bold),
      color = c.muted,
    )
  }
}

/**
 * The key joins the group key and the row key, so the same row key can appear in two groups. The
 * index is not used, so row keys must be unique within a group, or the lazy list receives
 * duplicate keys.
 */
private fun hopPickerRowKey(
  g: PickGroup,
  i: Int,
  r: PickRow,
): Any = "r:${g.key}:${r.key}"

@Composable
private fun LazyItemScope.hopPickerMoreRow(
    g: PickGroup,
    onToggleGroup: (String) -> Unit,
) {
  RowDivider()
  // Expanded takes precedence, so an expanded group shows collapse even if hidden is above zero.
  // Otherwise the more label is formatted with the hidden count.
  val s = when {
    g.expanded -> stringResource(Res.string.config_collapse)
    else -> stringResource(Res.string.config_more, g.hidden)
  }
  // The row only reports the group key through onToggleGroup. The expanded and hidden values
  // change when the caller supplies a new state.
  MoreRow(text = s, expanded = g.expanded, onClick = { onToggleGroup(g.key) })
}
