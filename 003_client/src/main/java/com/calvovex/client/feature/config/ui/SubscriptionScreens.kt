/*
 * Renders the two subscription screens: a form used for both adding and editing a subscription,
 * and a read-only detail page. Both screens are stateless. Every value shown is read from the
 * passed SubFormState or SubDetailState, and every user action is forwarded through a callback, so
 * the caller owns all state changes. In the form, the URL field, paste button, IME Done and retry
 * button feed onUrl, onPaste and onFetch, and the private FetchResultCard draws whichever fetch
 * state it is given. intervalText turns the shared SUB_INTERVALS choices into labels for both the
 * form's chips and the detail page's auto-update cell.
 */
package com.calvovex.client.feature.config.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.calvovex.client.core.engine.ConnectTarget
import com.calvovex.client.core.ui.components.Banner
import com.calvovex.client.core.ui.components.BtnStyle
import com.calvovex.client.core.ui.components.Cell
import com.calvovex.client.core.ui.components.CellGrid
import com.calvovex.client.core.ui.components.CellTone
import com.calvovex.client.core.ui.components.BottomActionBar
import com.calvovex.client.core.ui.components.IconButton
import com.calvovex.client.core.ui.components.Meter
import com.calvovex.client.core.ui.components.NmButton
import com.calvovex.client.core.ui.components.NmCard
import com.calvovex.client.core.ui.components.NmChip
import com.calvovex.client.core.ui.components.NmPage
import com.calvovex.client.core.ui.components.NmTextField
import com.calvovex.client.core.ui.components.NoteRow
import com.calvovex.client.core.ui.components.RowDivider
import com.calvovex.client.core.ui.components.SectionHeader
import com.calvovex.client.core.ui.components.Sections
import com.calvovex.client.core.ui.components.Tone
import com.calvovex.client.core.ui.components.VSpace
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.icons.NmIconView
import com.calvovex.client.core.ui.icons.SpinnerIcon
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.config_cell_auto_update
import com.calvovex.client.resources.config_cell_expire
import com.calvovex.client.resources.config_cell_last_update
import com.calvovex.client.resources.config_cell_protocols
import com.calvovex.client.resources.config_cell_result
import com.calvovex.client.resources.config_cell_rules
import com.calvovex.client.resources.config_cell_rules_value
import com.calvovex.client.resources.config_cell_used_total
import com.calvovex.client.resources.config_collapse
import com.calvovex.client.resources.config_more
import com.calvovex.client.resources.config_never
import com.calvovex.client.resources.config_paste
import com.calvovex.client.resources.config_retry
import com.calvovex.client.resources.config_save
import com.calvovex.client.resources.config_sub_add_title
import com.calvovex.client.resources.config_sub_delete
import com.calvovex.client.resources.config_sub_edit_title
import com.calvovex.client.resources.config_sub_every
import com.calvovex.client.resources.config_sub_exists_update
import com.calvovex.client.resources.config_sub_fetch_failed
import com.calvovex.client.resources.config_sub_fetch_idle
import com.calvovex.client.resources.config_sub_fetch_ok
import com.calvovex.client.resources.config_sub_fetched
import com.calvovex.client.resources.config_sub_fetching
import com.calvovex.client.resources.config_sub_interval
import com.calvovex.client.resources.config_sub_label
import com.calvovex.client.resources.config_sub_manual
import com.calvovex.client.resources.config_sub_menu_edit
import com.calvovex.client.resources.config_sub_name
import com.calvovex.client.resources.config_sub_name_hint
import com.calvovex.client.resources.config_sub_nodes
import com.calvovex.client.resources.config_sub_nodes_none
import com.calvovex.client.resources.config_sub_nodes_sorted
import com.calvovex.client.resources.config_sub_refresh
import com.calvovex.client.resources.config_sub_save
import com.calvovex.client.resources.config_sub_url
import com.calvovex.client.resources.config_sub_url_hint
import com.calvovex.client.resources.config_test_all_short
import org.jetbrains.compose.resources.stringResource

/**
 * SubscriptionScreens.kt — 订阅的两个二级界面。
 *
 *  • SubscriptionFormScreen   — Add Subscription / Edit Subscription（两者合一；编辑态
 *    凭 state.editing 走标题/按钮文案）
 *  • SubscriptionDetailScreen — 订阅详情（只读事实 + 手动刷新/测速 + 节点子清单 + 危险删除）
 *
 * 一切显示串走 stringResource，一切值与状态来自 state。
 */

/** 自动更新间隔候选（小时；null = 手动）。 */
val SUB_INTERVALS: List<Int?> = listOf(6, 12, 24, null)

// ═══════════════════════════════ 添加/编辑订阅 ═══════════════════════════════

/**
 * 添加/编辑订阅表单。
 * 页脚按钮的 enabled = state.canSave。url 栏尾部带粘贴按钮，输入法 Done 触发抓取。
 */
@Composable
fun SubscriptionFormScreen(
    state: SubFormState,
    onClose: () -> Unit,
    onUrl: (String) -> Unit,
    onPaste: () -> Unit,
    onFetch: () -> Unit,
    onName: (String) -> Unit,
    onInterval: (Int?) -> Unit,
    onSave: () -> Unit,
    /// url 输入栏是否按聚焦态显示。
    urlFocused: Boolean = false,
) {
    // Colors are read once from the theme and reused for the muted paste icon and the heading
    // text.
    val c = Nm.colors
    // The title switches on state.editing; the X back icon sends the same onClose whether the user
    // is adding or editing.
    NmPage(
        title = stringResource(
            if (state.editing) Res.string.config_sub_edit_title else Res.string.config_sub_add_title,
        ),
        onBack = onClose,
        backIcon = NmIcon.X,
        bottomBar = {
            BottomActionBar {
                // In edit mode the footer uses the generic save label, and when adding it uses the
                // subscription-specific one. Enablement comes only from state.canSave and the
                // spinner from state.saving, and weight(1f) stretches the button across the bar.
                NmButton(
                    text = stringResource(
                        if (state.editing) Res.string.config_save else Res.string.config_sub_save,
                    ),
                    onClick = onSave,
                    enabled = state.canSave,
                    loading = state.saving,
                    modifier = Modifier.weight(1f),
                )
            }
        },
    ) {
        // ── 基本信息：URL + 名称 ──
        Column(verticalArrangement = Arrangement.spacedBy(18.dp)) {
            // Every keystroke goes raw to onUrl, and IME Done calls onFetch, so fetching can start
            // from the keyboard as well as from the card's retry. urlFocused only forces the
            // focused look and does not move real focus.
            NmTextField(
                value = state.url,
                label = stringResource(Res.string.config_sub_url),
                onValueChange = onUrl,
                placeholder = stringResource(Res.string.config_sub_url_hint),
                leadingIcon = NmIcon.Link,
                mono = true,
                forceFocusedLook = urlFocused,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri, imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { onFetch() }),
                trailing = {
                    IconButton(NmIcon.Clipboard, onPaste,
                        size = 32.dp, iconSize = 19.dp, tint = c.muted,
                        contentDescription = stringResource(Res.string.config_paste))
                },
            )
            // The name field has no IME action, so finishing input here never triggers a fetch.
            NmTextField(
                value = state.name,
                label = stringResource(Res.string.config_sub_name),
                onValueChange = onName,
                placeholder = stringResource(Res.string.config_sub_name_hint),
            )
        }

        // ── 自动更新间隔 ──
        VSpace(24.dp)
        // This heading and the fetched-result heading share the same padding so both align with
        // the field labels above.
        Text(stringResource(Res.string.config_sub_interval),
            color = c.ink, style = NmType.noteBold,
            modifier = Modifier.padding(start = 2.dp, end = 2.dp, bottom = 8.dp))
        // FlowRow wraps the chips onto new lines when they do not fit, with 8 dp spacing both
        // across and down.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // A chip is selected when state.interval equals its value, and a null interval selects
            // the manual chip. An interval outside SUB_INTERVALS, for example 8, leaves no chip
            // selected.
            SUB_INTERVALS.forEach { h ->
                NmChip(intervalText(h), selected = state.interval == h, onClick = { onInterval(h) })
            }
        }

        // ── 抓取结果 ──
        VSpace(24.dp)
        Text(stringResource(Res.string.config_sub_fetched),
            color = c.ink, style = NmType.noteBold,
            modifier = Modifier.padding(start = 2.dp, end = 2.dp, bottom = 8.dp))
        // The card's retry action reuses onFetch, the same callback as IME Done.
        FetchResultCard(state.fetch, onFetch)
        // The already-exists note shows only while adding, and state.existing is formatted into
        // the message. In edit mode it is always hidden, even when existing is set.
        if (state.existing != null && !state.editing) {
            NoteRow(
                text = stringResource(Res.string.config_sub_exists_update, state.existing),
                modifier = Modifier.padding(start = 2.dp, top = 10.dp),
            )
        }
    }
}

/** 间隔 Chip 文案：null → 手动，其余 → 每 h 小时。 */
@Composable
fun intervalText(h: Int?): String = if (h == null)
    /**
     * A null interval means manual updates. Any other value is passed as the format argument, so
     * 12 yields the every-N-hours text filled with 12.
     */
    stringResource(Res.string.config_sub_manual)
else stringResource(Res.string.config_sub_every, h)

/** 抓取结果卡：四态全覆盖（Idle → Loading → Ok / Failed(retry)）。 */
@Composable
private fun FetchResultCard(f: FetchView, onRetry: () -> Unit) {
    // Colors are read from the theme for the idle, spinner, success and icon tints below.
    val c = Nm.colors
    // Idle and Loading are matched by equality as single objects, while Failed and Ok are matched
    // by type because they carry data.
    when (f) {
        // The idle state shows only a muted hint inside the card, with no action.
        FetchView.Idle -> NmCard {
            Text(stringResource(Res.string.config_sub_fetch_idle),
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                color = c.muted, style = NmType.note)
        }
        // While loading, a spinner and text share one row, with no retry or cancel offered.
        FetchView.Loading -> NmCard {
            Row(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The spinner is 17 dp, the same size as the success icon, so the loading and
                // success rows line up.
                SpinnerIcon(size = 17.dp, tint = c.navy)
                Text(stringResource(Res.string.config_sub_fetching),
                    color = c.muted, style = NmType.body)
            }
        }
        is FetchView.Failed -> Banner(
            tone = Tone.Bad,
            title = stringResource(Res.string.config_sub_fetch_failed),
            text = AnnotatedString(f.message),
        ) {
            // The retry button appears only when f.retry is true. Otherwise the banner shows just
            // the title and the plain message.
            if (f.retry) {
                // Top alignment keeps the small button pinned to the row start instead of
                // centering it.
                Row(modifier = Modifier.padding(top = 8.dp), verticalAlignment = Alignment.Top) {
                    // Retry triggers the onRetry passed in, which the form wires to onFetch.
                    MiniButton(text = stringResource(Res.string.config_retry), onClick = onRetry)
                }
            }
        }
        is FetchView.Ok -> NmCard {
            // 成功行：Okc 图标 + 格式与节点数。
            Row(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The success row is tinted with the ok color for both the icon and the text.
                NmIconView(NmIcon.Okc, size = 17.dp, tint = c.ok)
                // The format name and node count are both format arguments of the success string.
                Text(
                    stringResource(Res.string.config_sub_fetch_ok, f.format, f.nodeCount),
                    color = c.ok, style = NmType.bodySemi,
                )
            }
            // 元数据 KV——流量行/到期行按 null 省略；
            // Protocols 常驻满宽；Rules 仅当带规则集时出现。
            val cells = buildList {
                // Traffic and expiry cells are added only when non-null. For example, a null
                // traffic with a set expiry starts the grid with the expiry cell.
                f.traffic?.let { add(Cell(stringResource(Res.string.config_cell_used_total), it)) }
                f.expire?.let { add(Cell(stringResource(Res.string.config_cell_expire), it)) }
                // The protocols cell is always present and spans the full width in monospace.
                add(Cell(stringResource(Res.string.config_cell_protocols), f.protocols, full = true, mono = true))
                // The rules cell appears only for a positive count, which is also the format
                // argument. A count of 3 adds a full-width cell showing the value string filled
                // with 3, and a count of 0 adds nothing.
                if (f.rules > 0) add(
                    Cell(stringResource(Res.string.config_cell_rules),
                        stringResource(Res.string.config_cell_rules_value, f.rules), full = true, mono = true),
                )
            }
            // Cell order here is the display order in the grid.
            CellGrid(cells)
        }
    }
}

// ════════════════════════════════ 订阅详情 ═══════════════════════════════════

/**
 * 订阅详情。
 * 用量块（左用量 / 右 totalLine + 进度条）仅在 used 与 totalLine 都有时出现；读数表始终在卡内。
 * 节点清单：6 条内全展；超 6 条折叠为前 5 + 展开行。
 */
@Composable
fun SubscriptionDetailScreen(
    state: SubDetailState,
    onBack: () -> Unit,
    onEdit: () -> Unit,
    onRefresh: () -> Unit,
    onTestAll: () -> Unit,
    onSelect: (NodeItem) -> Unit,
    onMenu: (NodeItem) -> Unit,
    onToggleExpanded: () -> Unit,
    onDelete: () -> Unit,
) {
    val c = Nm.colors
    // The page title is the subscription's name, and the pencil in the header calls the same
    // onEdit as the failure banner.
    NmPage(
        title = state.name,
        subtitle = stringResource(Res.string.config_sub_label),
        onBack = onBack,
        trailing = {
            IconButton(NmIcon.Pencil, onEdit, contentDescription = stringResource(Res.string.config_sub_menu_edit))
        },
    ) {
        // ── 用量卡 + 读数表 + 刷新/测速 ──
        Sections {
            Column {
                // When state.failure is set, a banner sits above the usage card. Its retry maps to
                // onRefresh and its edit action maps to onEdit.
                state.failure?.let {
                    SubFailureBanner(it,
                        onRetry = onRefresh, onEdit = onEdit,
                        modifier = Modifier.padding(bottom = 12.dp))
                }
                NmCard {
                    // The usage block needs both used and totalLine, so if either is null the card
                    // starts directly with the readings grid.
                    if (state.used != null && state.totalLine != null) {
                        Column(modifier = Modifier.padding(16.dp)) {
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(12.dp),
                                verticalAlignment = Alignment.Bottom,
                            ) {
                                // The used figure is drawn at the title size scaled by a fixed
                                // factor. alignByBaseline on both texts puts them on one baseline
                                // despite their different sizes.
                                Text(state.used, color = c.ink,
                                    style = NmType.title.copy(fontSize = NmType.title.fontSize * 1.1764706f),
                                    modifier = Modifier.alignByBaseline())
                                // The total line takes the remaining width and is right-aligned,
                                // pushing it to the card's end.
                                Text(state.totalLine, color = c.muted, style = NmType.small,
                                    textAlign = TextAlign.End,
                                    modifier = Modifier.weight(1f).alignByBaseline())
                            }
                            // A null usedFraction draws an empty meter rather than hiding it.
                            Meter(fraction = state.usedFraction ?: 0f,
                                modifier = Modifier.padding(top = 8.dp))
                        }
                    }
                    // The readings are listed in this order: expiry if present, auto-update label,
                    // last update, then result.
                    val cells = buildList {
                        state.expire?.let {
                            add(Cell(stringResource(Res.string.config_cell_expire), it))
                        }
                        add(Cell(stringResource(Res.string.config_cell_auto_update), intervalText(state.interval)))
                        // A null lastUpdate falls back to the never string.
                        add(Cell(stringResource(Res.string.config_cell_last_update),
                            state.lastUpdate ?: stringResource(Res.string.config_never)))
                        // The result cell uses the Ok tone when resultOk is true and the Warn tone
                        // in every other case.
                        add(Cell(
                            stringResource(Res.string.config_cell_result),
                            state.resultText,
                            tone = if (state.resultOk) CellTone.Ok else CellTone.Warn,
                        ))
                    }
                    CellGrid(cells)
                }
                Row(
                    modifier = Modifier.padding(top = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Refresh shows a spinner from state.refreshing. Both buttons take weight(1f),
                    // so each gets half the row.
                    NmButton(
                        stringResource(Res.string.config_sub_refresh),
                        onRefresh,
                        style = BtnStyle.Ghost, icon = NmIcon.Refresh,
                        loading = state.refreshing,
                        modifier = Modifier.weight(1f),
                    )
                    // The test button has no loading state, so it stays tappable while a test
                    // runs.
                    NmButton(
                        stringResource(Res.string.config_test_all_short),
                        onTestAll,
                        style = BtnStyle.Ghost, icon = NmIcon.Gauge,
                        modifier = Modifier.weight(1f),
                    )
                }
            }

            // ── 节点子清单 ──
            Column {
                // The header's trailing text is formatted with the total node count, not with the
                // number of rows shown.
                SectionHeader(
                    stringResource(Res.string.config_sub_nodes),
                    trailing = stringResource(Res.string.config_sub_nodes_sorted, state.nodes.size),
                )
                NmCard {
                    // With no nodes, only the placeholder text shows. The list below then renders
                    // nothing, and the more row is skipped because a size of 0 never exceeds the
                    // limit.
                    if (state.nodes.isEmpty()) {
                        Text(stringResource(Res.string.config_sub_nodes_none),
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                            color = c.muted, style = NmType.note)
                    }
                    // Lists no longer than VISIBLE_IN_GROUP + 1 always show in full, so collapsing
                    // never hides a single node behind a more row. Were the limit 5, six nodes
                    // would all show, while nine would show five rows plus a more row counting 4.
                    val shown = if (state.expanded || state.nodes.size <= VISIBLE_IN_GROUP + 1) state.nodes
                                else state.nodes.take(VISIBLE_IN_GROUP)
                    // A divider goes before every row except the first.
                    shown.forEachIndexed { i, n ->
                        if (i > 0) RowDivider()
                        // A row is checked only when the selected target is an Imported one whose
                        // nodeId equals this node's id. Any other target kind checks no row.
                        NodeLine(
                            title = AnnotatedString(n.name),
                            subtitle = protoLine(n.proto, n.address),
                            checked = state.selected is ConnectTarget.Imported
                                && state.selected.nodeId == n.id,
                            latency = n.latency,
                            onClick = { onSelect(n) },
                            onDetail = { onMenu(n) },
                        )
                    }
                    // This repeats the collapse threshold, so the more row appears exactly when
                    // the list can be collapsed. It stays visible while expanded so the user can
                    // collapse again.
                    if (state.nodes.size > VISIBLE_IN_GROUP + 1) {
                        RowDivider()
                        // While expanded the row reads collapse. Otherwise it shows the hidden
                        // count, nodes.size minus VISIBLE_IN_GROUP.
                        MoreRow(
                            text = if (state.expanded)
                                stringResource(Res.string.config_collapse)
                            else stringResource(Res.string.config_more, state.nodes.size - VISIBLE_IN_GROUP),
                            expanded = state.expanded,
                            onClick = onToggleExpanded,
                        )
                    }
                }
                // 删除订阅。
                DangerGhostButton(stringResource(Res.string.config_sub_delete), onDelete,
                    modifier = Modifier.padding(top = 28.dp))
            }
        }
    }
}
