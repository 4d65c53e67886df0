/*
 * Renders the configuration list from a single ConfigListState value and turns each tap into a
 * call on ConfigListActions, carrying the id of the tapped service, chain, node or subscription.
 * ConfigListScreen picks which cards appear from state.empty and the emptiness of each list. Every
 * group card builds its header through GroupHeader and its rows through NodeLine, and the
 * imported-node groups share NodeRows, which cuts long lists down to VISIBLE_IN_GROUP rows behind
 * a more/collapse toggle. A row shows as checked only when its id matches the one state.selected
 * ConnectTarget. No state lives here: collapse and expansion flags arrive in the next state after
 * their toggle actions fire.
 */
package com.calvovex.client.feature.config.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.calvovex.client.core.engine.ConnectTarget
import com.calvovex.client.core.ui.components.AppBar
import com.calvovex.client.core.ui.components.Banner
import com.calvovex.client.core.ui.components.BtnStyle
import com.calvovex.client.core.ui.components.IconButton
import com.calvovex.client.core.ui.components.NmButton
import com.calvovex.client.core.ui.components.NmCard
import com.calvovex.client.core.ui.components.Pill
import com.calvovex.client.core.ui.components.RowDivider
import com.calvovex.client.core.ui.components.Sections
import com.calvovex.client.core.ui.components.StatusBarSpacer
import com.calvovex.client.core.ui.components.Tone
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.icons.NmIconView
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.core.util.DeviceTexts
import com.calvovex.client.core.util.deviceString
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.config_add
import com.calvovex.client.resources.config_chains_none
import com.calvovex.client.resources.config_collapse
import com.calvovex.client.resources.config_edit_address
import com.calvovex.client.resources.config_empty_formats
import com.calvovex.client.resources.config_empty_text
import com.calvovex.client.resources.config_empty_text_has_services
import com.calvovex.client.resources.config_empty_title
import com.calvovex.client.resources.config_empty_title_has_services
import com.calvovex.client.resources.config_group_chains
import com.calvovex.client.resources.config_group_chains_sub
import com.calvovex.client.resources.config_group_mine
import com.calvovex.client.resources.config_group_services
import com.calvovex.client.resources.config_group_services_sub
import com.calvovex.client.resources.config_group_services_sub_noemail
import com.calvovex.client.resources.config_import
import com.calvovex.client.resources.config_more
import com.calvovex.client.resources.config_new_chain
import com.calvovex.client.resources.config_retry
import com.calvovex.client.resources.config_services_loading
import com.calvovex.client.resources.config_services_none
import com.calvovex.client.resources.config_sort
import com.calvovex.client.resources.config_sub_fail_none
import com.calvovex.client.resources.config_sub_fail_still
import com.calvovex.client.resources.config_sub_failed
import com.calvovex.client.resources.config_sub_menu
import com.calvovex.client.resources.config_sub_sub_collapsed
import com.calvovex.client.resources.config_sub_sub_count
import com.calvovex.client.resources.config_sub_sub_refreshing
import com.calvovex.client.resources.config_sub_sub_traffic
import com.calvovex.client.resources.config_sub_sub_traffic_expire
import com.calvovex.client.resources.config_test_all
import com.calvovex.client.resources.config_test_group
import com.calvovex.client.resources.config_title
import org.jetbrains.compose.resources.stringResource

/**
 * Number of rows a collapsed group shows. NodeRows only truncates from VISIBLE_IN_GROUP + 2 nodes
 * upward, so a toggle never hides a single row: with 5, a group of 6 shows all six, and a group of
 * 7 shows five plus a "more" toggle for the other 2.
 */
const val VISIBLE_IN_GROUP = 5

/**
 * The default Config screen: an app bar (title, whole-list latency test and sort while there is
 * something to list, add), then a scrollable stack of [NmCard] groups — services → chains → my
 * configs → one card per subscription — or a single full-width empty card when nothing is
 * configured yet.
 *
 * Stateless: every value is an argument and every interaction calls one [ConfigListActions] field.
 * The content keeps clear of the system status bar ([StatusBarSpacer]). Every string is a
 * localized resource.
 */
@Composable
fun ConfigListScreen(
    state: ConfigListState,
    actions: ConfigListActions,
    modifier: Modifier = Modifier,
) {
    // Colors are read once and shared by the background and the sort icon tint below.
    val c = Nm.colors
    Column(
        modifier.fillMaxSize().background(c.paper),
    ) {
        StatusBarSpacer()
        AppBar(stringResource(Res.string.config_title)) {
            // The whole-list test and sort icons appear only while there is something listed, but
            // the add button after them is always present, so the empty screen still offers import
            // from the bar.
            if (!state.empty) {
                IconButton(NmIcon.Gauge, actions::testAll, contentDescription = stringResource(Res.string.config_test_all))
                // The tint is the only visible cue that latency sorting is on: navy when
                // sortByLatency is true, ink otherwise.
                IconButton(
                    NmIcon.Sort, actions::toggleSort,
                    tint = if (state.sortByLatency) c.navy else c.ink,
                    contentDescription = stringResource(Res.string.config_sort),
                )
            }
            IconButton(NmIcon.Plus, actions::openImport, contentDescription = stringResource(Res.string.config_add))
        }

        // weight(1f) gives the scrolling column the height left under the app bar, which bounds
        // verticalScroll. The extra bottom padding keeps the last card clear of the bottom edge.
        Column(
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(start = 16.dp, end = 16.dp, top = 6.dp, bottom = 28.dp),
        ) {
            Sections {
                ServicesCard(state, actions)
                // The services card renders even in the empty state, so its loading or "none" note
                // sits above the empty card. The chains card always renders once anything is
                // listed, with its own "none" note, while the mine card is skipped when there are
                // no imported nodes outside subscriptions.
                if (!state.empty) {
                    ChainsCard(state, actions)
                    if (state.mine.isNotEmpty()) MineCard(state, actions)
                    // One card per subscription, in state.subs order. Each card gets the same
                    // selected target, so checks agree across groups.
                    for (sub in state.subs) SubCard(sub, state.selected, actions)
                } else {
                    // The services flag only switches the empty card's copy; both variants import
                    // through openImport.
                    EmptyCard(state.services.isNotEmpty(), actions::openImport)
                }
            }
        }
    }
}

/**
 * These matchers accept a null or differently typed selection and return false. A Service and an
 * Imported node that share an id string therefore never show checked together.
 */
private fun ConnectTarget?.isService(id: String) = this is ConnectTarget.Service && serviceId == id
private fun ConnectTarget?.isNode(id: String) = this is ConnectTarget.Imported && nodeId == id
private fun ConnectTarget?.isChain(id: String) = this is ConnectTarget.Chain && chainId == id

/** The services group — the service nodes; a tap selects one, its detail button opens it. */
@Composable
private fun ServicesCard(state: ConfigListState, actions: ConfigListActions) {
    val c = Nm.colors
    NmCard {
        GroupHeader(
            title = stringResource(Res.string.config_group_services),
            sub = if (state.email != null) {
                stringResource(Res.string.config_group_services_sub, state.email, state.services.size)
            } else {
                stringResource(Res.string.config_group_services_sub_noemail, state.services.size)
            },
        ) {
            // The group test icon is offered only when there are services to test.
            if (state.services.isNotEmpty()) {
                GroupIcon(NmIcon.Gauge, actions::testServices, stringResource(Res.string.config_test_group))
            }
        }
        // With no services, a single note stands in for the rows. It reads as loading while
        // servicesLoading is true, and as "none" once loading has ended with nothing found.
        if (state.services.isEmpty()) {
            Text(
                stringResource(
                    if (state.servicesLoading) Res.string.config_services_loading
                    else Res.string.config_services_none,
                ),
                modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 12.dp, bottom = 13.dp),
                color = c.muted,
                style = NmType.note,
            )
        }
        // Dividers go only between rows (i > 0), so there is none above the first row or below the
        // last. Services are never truncated, unlike NodeRows groups.
        state.services.forEachIndexed { i, s ->
            if (i > 0) RowDivider()
            // A row tap passes both the target and its title to select; the detail button opens
            // the service by id.
            NodeLine(
                title = AnnotatedString(s.title),
                subtitle = AnnotatedString(s.subtitle),
                checked = state.selected.isService(s.id),
                latency = s.latency,
                onClick = { actions.select(ConnectTarget.Service(s.id), s.title) },
                onDetail = { actions.serviceDetail(s.id) },
            )
        }
    }
}

/** The chains group — hand-chained paths; a broken chain opens its managing sheet when tapped. */
@Composable
private fun ChainsCard(state: ConfigListState, actions: ConfigListActions) {
    val c = Nm.colors
    NmCard {
        GroupHeader(
            title = stringResource(Res.string.config_group_chains),
            sub = stringResource(Res.string.config_group_chains_sub, state.chains.size),
        ) {
            // The new-chain button is present even when no chains exist, so the first chain can be
            // made from here.
            GroupIcon(NmIcon.Plus, actions::newChain, stringResource(Res.string.config_new_chain))
        }
        if (state.chains.isEmpty()) {
            Text(
                stringResource(Res.string.config_chains_none),
                modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 12.dp, bottom = 13.dp),
                color = c.muted,
                style = NmType.note,
            )
        }
        state.chains.forEachIndexed { i, ch ->
            if (i > 0) RowDivider()
            // The detail button routes to chainMenu whether or not the chain is broken, so both
            // tap paths of a broken chain reach the same sheet.
            NodeLine(
                title = AnnotatedString(ch.title),
                subtitle = AnnotatedString(ch.subtitle),
                checked = state.selected.isChain(ch.id),
                latency = ch.latency,
                // A broken chain can't be selected: the card only opens its managing sheet.
                onClick = {
                    if (ch.broken) actions.chainMenu(ch.id)
                    else actions.select(ConnectTarget.Chain(ch.id), ch.title)
                },
                onDetail = { actions.chainMenu(ch.id) },
            )
        }
    }
}

/** The "my configs" group — imported nodes shown outside any subscription card. */
@Composable
private fun MineCard(state: ConfigListState, actions: ConfigListActions) {
    NmCard {
        GroupHeader(
            title = stringResource(Res.string.config_group_mine),
            sub = deviceString(DeviceTexts.configMineSub, state.mine.size),
        ) {
            // This test icon is unconditional because MineCard is only composed when state.mine is
            // non-empty.
            GroupIcon(NmIcon.Gauge, actions::testMine, stringResource(Res.string.config_test_group))
        }
        // This group's expansion lives in state.mineExpanded and toggles through toggleMine, not
        // through the per-subscription id actions.
        NodeRows(state.mine, state.selected, state.mineExpanded, actions, onToggle = actions::toggleMine)
    }
}

/**
 * One subscription card — its header ([GroupHeader] + ⋯ menu), the failure banner when the last
 * update failed, and (unless collapsed) the expandable node rows.
 */
@Composable
private fun SubCard(s: SubItem, selected: ConnectTarget?, actions: ConfigListActions) {
    NmCard {
        GroupHeader(
            title = s.name,
            sub = when {
                s.refreshing -> stringResource(Res.string.config_sub_sub_refreshing)
                s.collapsed -> stringResource(
                    Res.string.config_sub_sub_collapsed,
                    s.nodeCount,
                )
                s.traffic != null && s.expire != null ->
                    stringResource(Res.string.config_sub_sub_traffic_expire, s.traffic, s.expire)
                s.traffic != null -> stringResource(Res.string.config_sub_sub_traffic, s.traffic)
                else -> stringResource(Res.string.config_sub_sub_count, s.nodeCount)
            },
            onClick = { actions.toggleCollapsed(s.id) },
            showChevron = !s.collapsed || s.failure != null,
        ) {
            // The warning pill tracks the failure alone, so it also shows on a collapsed card.
            s.failure?.let { Pill(stringResource(Res.string.config_sub_failed), Tone.Warn, modifier = Modifier.padding(end = 2.dp)) }
            // Besides having no failure, the test icon needs the card expanded and at least one
            // node to test.
            if (!s.collapsed && s.nodes.isNotEmpty() && s.failure == null) {
                // Per-subscription latency test; a failed subscription offers the banner's retry instead.
                GroupIcon(NmIcon.Gauge, { actions.testSub(s.id) }, stringResource(Res.string.config_test_group))
            }
            // The menu button is always present, whatever the refresh, collapse or failure state.
            GroupIcon(NmIcon.More, { actions.subMenu(s.id) }, stringResource(Res.string.config_sub_menu))
        }
        // The failure banner renders even while the card is collapsed, so a failed update stays
        // visible.
        s.failure?.let {
            SubFailureBanner(
                f = it,
                onRetry = { actions.retrySub(s.id) },
                onEdit = { actions.editSub(s.id) },
                modifier = Modifier.padding(start = 12.dp, end = 12.dp, top = 10.dp, bottom = 12.dp),
            )
            // A divider separates the banner from the rows only when rows actually follow it.
            if (!s.collapsed && s.nodes.isNotEmpty()) RowDivider()
        }
        // Collapsing hides the rows entirely. The separate s.expanded flag only decides truncation
        // inside NodeRows.
        if (!s.collapsed) NodeRows(s.nodes, selected, s.expanded, actions, onToggle = { actions.toggleExpanded(s.id) })
    }
}

/**
 * A group's node rows: when there are more than [VISIBLE_IN_GROUP] + 1 and the group isn't
 * expanded, only the first [VISIBLE_IN_GROUP] rows, followed by a full-width [MoreRow] toggle
 * revealing/collapsing the rest. A row tap selects the node, its detail button opens the node
 * menu. Rows are separated by [RowDivider]s.
 */
@Composable
private fun NodeRows(
    nodes: List<NodeItem>,
    selected: ConnectTarget?,
    expanded: Boolean,
    actions: ConfigListActions,
    onToggle: () -> Unit,
) {
    // Truncation needs both a collapsed group and at least VISIBLE_IN_GROUP + 2 nodes. For
    // example, 8 nodes not expanded show the first 5, while 6 nodes always show in full.
    val shown = if (expanded || nodes.size <= VISIBLE_IN_GROUP + 1) nodes else nodes.take(VISIBLE_IN_GROUP)
    shown.forEachIndexed { i, n ->
        if (i > 0) RowDivider()
        NodeLine(
            title = AnnotatedString(n.name),
            subtitle = protoLine(n.proto, n.address),
            checked = selected.isNode(n.id),
            latency = n.latency,
            onClick = { actions.select(ConnectTarget.Imported(n.id), n.name) },
            onDetail = { actions.nodeMenu(n.id) },
        )
    }
    // This uses the same threshold as the truncation above, so the toggle appears exactly for
    // groups that can be cut. It stays visible when expanded, labelled collapse; otherwise it
    // counts the hidden rows, e.g. 9 nodes give 9 − 5 = 4.
    if (nodes.size > VISIBLE_IN_GROUP + 1) {
        RowDivider()
        MoreRow(
            text = if (expanded) stringResource(Res.string.config_collapse)
            else stringResource(Res.string.config_more, nodes.size - VISIBLE_IN_GROUP),
            expanded = expanded,
            onClick = onToggle,
        )
    }
}

/**
 * The warning [Banner] shown when a subscription's last update failed: the reason plus one
 * "still have…" sentence, with the retry / edit-address [MiniButton] row.
 */
@Composable
fun SubFailureBanner(
    f: SubFailure,
    onRetry: () -> Unit,
    onEdit: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The "still have" sentence needs both a last good date and a positive node count. With zero
    // nodes or no date, the "none" sentence is used instead.
    val still = if (f.lastOkDate != null && f.nodeCount > 0) {
        stringResource(Res.string.config_sub_fail_still, f.lastOkDate, f.nodeCount)
    } else {
        stringResource(Res.string.config_sub_fail_none)
    }
    Banner(
        tone = Tone.Warn,
        modifier = modifier,
        title = f.title,
        text = AnnotatedString(listOfNotNull(f.detail, still).joinToString("")),
    ) {
        // Retry re-runs the subscription update and edit opens its address, each through the
        // callback passed in.
        Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            MiniButton(stringResource(Res.string.config_retry), onRetry)
            MiniButton(stringResource(Res.string.config_edit_address), onEdit)
        }
    }
}

/**
 * The empty state: one full-width card with a 48 dp tinted circle holding a navy network icon,
 * centered copy, and a single primary import button. [hasServices] swaps the copy for the variant
 * shown when service nodes are already on the list.
 */
@Composable
private fun EmptyCard(hasServices: Boolean, onImport: () -> Unit) {
    val c = Nm.colors
    NmCard {
        Column(
            Modifier.fillMaxWidth().padding(start = 20.dp, end = 20.dp, top = 26.dp, bottom = 22.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                Modifier.size(48.dp).clip(CircleShape).background(c.tint),
                contentAlignment = Alignment.Center,
            ) {
                NmIconView(NmIcon.Network, tint = c.navy, size = 22.dp)
            }
            Text(
                stringResource(
                    if (hasServices) Res.string.config_empty_title_has_services
                    else Res.string.config_empty_title
                ),
                modifier = Modifier.padding(top = 12.dp),
                color = c.ink,
                style = NmType.section.copy(fontSize = NmType.section.fontSize * 1.0357143f),
            )
            Text(
                stringResource(
                    if (hasServices) Res.string.config_empty_text_has_services
                    else Res.string.config_empty_text
                ),
                modifier = Modifier.padding(top = 4.dp),
                color = c.muted,
                textAlign = TextAlign.Center,
                style = NmType.note.copy(lineHeight = NmType.note.fontSize * 1.6f),
            )
            Text(
                stringResource(Res.string.config_empty_formats),
                modifier = Modifier.padding(top = 10.dp),
                color = c.faint,
                textAlign = TextAlign.Center,
                style = NmType.small,
            )
            // The import button calls the same openImport action as the always-visible add icon in
            // the app bar.
            NmButton(
                stringResource(Res.string.config_import),
                onImport,
                Modifier.padding(top = 16.dp),
                BtnStyle.Primary,
                NmIcon.Plus,
                true,
            )
        }
    }
}
