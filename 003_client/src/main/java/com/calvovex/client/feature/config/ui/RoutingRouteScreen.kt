/*
 * Shows the routing-mode picker. The route function collects the saved routing mode, the selected
 * connection and the subscription list, looks up the rules subscription for that selection, and
 * hands a RoutingState to the stateless RoutingScreen. RoutingScreen draws three RoutingOption
 * rows in one card and reports a tap through onPick. The route writes the pick to settings and
 * shows a snack only when it differs from the current mode. The subscription option is clickable
 * only when a rules subscription name is present; otherwise it keeps its radio but shows a faint
 * title and a different subtitle.
 */
package com.calvovex.client.feature.config.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.calvovex.client.LocalAppGraph
import com.calvovex.client.core.engine.RoutingMode
import com.calvovex.client.core.nav.LocalAppNav
import com.calvovex.client.core.ui.components.NmCard
import com.calvovex.client.core.ui.components.NmPage
import com.calvovex.client.core.ui.components.NmRadio
import com.calvovex.client.core.ui.components.NoteRow
import com.calvovex.client.core.ui.components.RowDivider
import com.calvovex.client.core.ui.components.Sections
import com.calvovex.client.core.ui.components.Tag
import com.calvovex.client.core.ui.components.handCursor
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.core.util.Texts
import com.calvovex.client.feature.config.ConfigHolder
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.config_lines
import com.calvovex.client.resources.config_routing_changed
import com.calvovex.client.resources.config_routing_global
import com.calvovex.client.resources.config_routing_global_sub
import com.calvovex.client.resources.config_routing_note
import com.calvovex.client.resources.config_routing_note_list
import com.calvovex.client.resources.config_routing_recommended
import com.calvovex.client.resources.config_routing_smart
import com.calvovex.client.resources.config_routing_smart_sub
import com.calvovex.client.resources.config_routing_subscription
import com.calvovex.client.resources.config_routing_subscription_none
import com.calvovex.client.resources.config_routing_subscription_sub
import com.calvovex.client.resources.config_routing_title
import com.calvovex.client.resources.config_source_sub
import org.jetbrains.compose.resources.stringResource

/** 分流方式页：读写 settings.routing；「按订阅自带的规则」只在所选节点的订阅带规则时可选。 */
@Composable
fun RoutingRouteScreen() {
    val graph = LocalAppGraph.current
    val nav = LocalAppNav.current
    val repo = ConfigHolder.repo
    // mode and selected are delegated State reads, so a change in either flow recomposes this
    // function and recomputes sub below.
    val mode by graph.settings.routing.collectAsState()
    val selected by graph.connection.selected.collectAsState()
    // Read so the rules lookup below follows subscription changes.
    repo.subs.collectAsState().value
    // rulesFor may return null; then subName is null and ruleCount falls back to 0, and
    // RoutingScreen disables the Subscription option.
    val sub = repo.rulesFor(selected)
    // The pick lambda compares against the mode captured in this composition, so tapping the
    // option that is already selected writes nothing and shows no snack.
    RoutingScreen(RoutingState(mode, sub?.name, sub?.ruleCount ?: 0), onBack = { nav.back() }) { m ->
        if (m != mode) {
            graph.settings.setRouting(m)
            // The snack text comes from Texts.getString because this runs in a click callback, and
            // stringResource, being composable, cannot be called there.
            nav.snack(Texts.getString(Res.string.config_routing_changed))
        }
    }
}

@Composable
private fun RoutingScreen(state: RoutingState, onBack: () -> Unit, onPick: (RoutingMode) -> Unit) {
    NmPage(title = stringResource(Res.string.config_routing_title), onBack = onBack) {
        Sections {
            NmCard {
                // Smart is the only option with the recommended tag and the list note; Global
                // below has neither.
                RoutingOption(
                    stringResource(Res.string.config_routing_smart), stringResource(Res.string.config_routing_smart_sub),
                    state.mode == RoutingMode.Smart, { onPick(RoutingMode.Smart) },
                    tag = stringResource(Res.string.config_routing_recommended),
                    note = stringResource(Res.string.config_routing_note_list),
                )
                RowDivider()
                RoutingOption(
                    stringResource(Res.string.config_routing_global), stringResource(Res.string.config_routing_global_sub),
                    state.mode == RoutingMode.Global, { onPick(RoutingMode.Global) },
                )
                RowDivider()
                // Without a subscription that brings rules the option stays, greyed, saying why.
                val usable = state.subName != null
                // A null onClick both removes the tap and greys the title. The radio still shows
                // as selected if the saved mode is already Subscription while no rules
                // subscription is found.
                RoutingOption(
                    stringResource(Res.string.config_routing_subscription),
                    stringResource(if (usable) Res.string.config_routing_subscription_sub else Res.string.config_routing_subscription_none),
                    state.mode == RoutingMode.Subscription, if (usable) ({ onPick(RoutingMode.Subscription) }) else null,
                    note = state.subName?.let {
                        // Built only when subName is non-null. For example, a subscription named A
                        // with 120 rules gives the source string for A, a middle dot, then the
                        // lines string for 120.
                        stringResource(Res.string.config_source_sub, it) + " · " + stringResource(Res.string.config_lines, state.ruleCount)
                    },
                )
            }
            // Sits below the card, inside the same Sections block, so it follows the card's
            // spacing.
            NoteRow(stringResource(Res.string.config_routing_note), Modifier.padding(horizontal = 2.dp))
        }
    }
}

/** 一个选项：单选圈、名称（可带标签）、说明和一行小字；[onClick] 为 null 时不可选。 */
@Composable
private fun RoutingOption(
    title: String,
    sub: String,
    selected: Boolean,
    onClick: (() -> Unit)?,
    tag: String? = null,
    note: String? = null,
) {
    val c = Nm.colors
    // The click modifier comes before padding, so the padded row is the tap target, not just its
    // content. A disabled option gets a plain Modifier, with no hand cursor and no click.
    Row(
        Modifier.fillMaxWidth()
            .then(if (onClick != null) Modifier.handCursor().clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The extra 1dp top padding nudges the radio down to line up with the title, because the
        // row aligns its children to the top.
        NmRadio(selected, Modifier.padding(top = 1.dp))
        Column(Modifier.weight(1f)) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                // onClick being null is the only disabled signal here. Only the title turns faint;
                // the subtitle and note keep their colours.
                Text(title, color = if (onClick != null) c.ink else c.faint, style = NmType.row)
                if (tag != null) Tag(tag)
            }
            Text(sub, color = c.muted, style = NmType.small)
            // The note line is optional and is drawn in the faintest, smallest style under the
            // subtitle.
            if (note != null) Text(note, Modifier.padding(top = 2.dp), color = c.faint, style = NmType.tiny)
        }
    }
}
