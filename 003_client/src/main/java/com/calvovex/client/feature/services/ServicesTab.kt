/*
 * Builds the services tab. ServicesTab collects the app graph's flows (services, connection,
 * engine stats, settings, session, recorder) into one ServicesUi snapshot and builds a
 * ServicesTabActions around the navigation, a coroutine scope and two state holders.
 * ServicesScreen reads only that snapshot and the actions. It draws the dark connection card, then
 * at most one of a pending-update panel, a relay tip or a failure panel, then the service list or
 * its loading, error or empty state, and an account note. heroTarget picks the target the top card
 * and the list both refer to, and svcLink and svcButton map each service's relation to the engine
 * state onto its card. The relay tip and the switch-account dialog are driven by the
 * tipDismissedAt and confirmSwitch holders, which the actions object and this file both read or
 * write.
 */
package com.calvovex.client.feature.services

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.calvovex.client.LocalAppGraph
import com.calvovex.client.core.engine.ConnectTarget
import com.calvovex.client.core.engine.EngineState
import com.calvovex.client.core.engine.FailCause
import com.calvovex.client.core.engine.PendingReason
import com.calvovex.client.core.engine.PendingUpdate
import com.calvovex.client.core.model.ServiceStatus
import com.calvovex.client.core.model.ServiceSummary
import com.calvovex.client.core.nav.LocalAppNav
import com.calvovex.client.core.session.SessionState
import com.calvovex.client.core.ui.components.Banner
import com.calvovex.client.core.ui.components.BtnStyle
import com.calvovex.client.core.ui.components.IconButton
import com.calvovex.client.core.ui.components.NmButton
import com.calvovex.client.core.ui.components.NmCard
import com.calvovex.client.core.ui.components.NmConfirmDialog
import com.calvovex.client.core.ui.components.NmPage
import com.calvovex.client.core.ui.components.NoteRow
import com.calvovex.client.core.ui.components.RefreshShortcut
import com.calvovex.client.core.ui.components.RowDivider
import com.calvovex.client.core.ui.components.TextLink
import com.calvovex.client.core.ui.components.Tone
import com.calvovex.client.core.ui.icons.DashedDot
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.icons.NmIconView
import com.calvovex.client.core.ui.icons.SpinnerIcon
import com.calvovex.client.core.ui.theme.Hero
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.core.ui.theme.nmText
import com.calvovex.client.core.util.DeviceRes
import com.calvovex.client.core.util.LocalHostKind
import com.calvovex.client.core.util.Time
import com.calvovex.client.core.util.deviceString
import com.calvovex.client.resources.*
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource

// 设备词三份：没网的标题/正文/检查行，省电下的待更新，换账号的说明。
private val netTitle = DeviceRes(Res.string.fail_net_title, Res.string.fail_net_title_desktop, Res.string.fail_net_title_ios)
private val netText = DeviceRes(Res.string.fail_net_text, Res.string.fail_net_text_desktop, Res.string.fail_net_text_ios)
/**
 * netBad and netBadText form the failing network row in FailurePanel's check list; netTitle and
 * netText are used when the cause is NoNetwork.
 */
private val netBad = DeviceRes(Res.string.fail_net_bad, Res.string.fail_net_bad_desktop, Res.string.fail_net_bad_ios)
private val netBadText = DeviceRes(Res.string.fail_net_bad_text, Res.string.fail_net_bad_text_desktop, Res.string.fail_net_bad_text_ios)
private val pendPower = DeviceRes(Res.string.pend_text_power, Res.string.pend_text_power_desktop, Res.string.pend_text_power_ios)
private val switchText = DeviceRes(
    Res.string.services_switch_account_text, Res.string.services_switch_account_text_desktop, Res.string.services_switch_account_text_ios,
)

/** 服务标签页：从 graph 收集状态拼成 [ServicesUi]，动作交给 [ServicesTabActions]。 */
@Composable
fun ServicesTab() {
    // The graph is the only data source here; every flow below and every action go through it.
    val graph = LocalAppGraph.current
    val nav = LocalAppNav.current
    val scope = rememberCoroutineScope()
    val services by graph.services.services.collectAsStateWithLifecycle()
    val refreshing by graph.services.refreshing.collectAsStateWithLifecycle()
    val loadError by graph.services.error.collectAsStateWithLifecycle()
    // The State object is kept alongside the delegated value because nowTicker is handed the State
    // itself rather than a snapshot of it.
    val stateDelegate = graph.connection.state.collectAsStateWithLifecycle()
    val state by stateDelegate
    val selected by graph.connection.selected.collectAsStateWithLifecycle()
    val resolved by graph.connection.resolved.collectAsStateWithLifecycle()
    val stats by graph.engine.stats.collectAsStateWithLifecycle()
    val routing by graph.settings.routing.collectAsStateWithLifecycle()
    val otherVpn by graph.otherVpnAtConnect.collectAsStateWithLifecycle()
    val reported by graph.recorder.lastFailureReported.collectAsStateWithLifecycle()
    val session by graph.session.state.collectAsStateWithLifecycle()
    // 关掉中转提示时记下那次失败的时刻；下次失败时刻不同，提示再出现。
    val tipDismissedAt = rememberSaveable { mutableStateOf(0L) }
    // Plain remember rather than rememberSaveable, so an open switch-account dialog does not
    // survive recreation of the screen.
    val confirmSwitch = remember { mutableStateOf(false) }
    // Null unless the engine is in Failed; it is the key for both the notices count and the
    // relay-tip dismissal check.
    val failedAt = (state as? EngineState.Failed)?.at
    // Only a Service hero gives an id; chain targets, other targets and no target give null, and
    // the protocol label then stays null.
    val heroId = (heroTarget(state, selected, resolved, services) as? ConnectTarget.Service)?.serviceId
    // Restarts whenever heroId changes and starts from null, so the card has no protocol label
    // until heroProtocolLabel sets one.
    val protocol by produceState<String?>(null, heroId) { heroProtocolLabel(heroId, graph) }
    // Recounted each time the failure timestamp changes; a new failure therefore refreshes the
    // count, and before the first count arrives it reads 0.
    val notices by produceState(0, failedAt) { activeNoticesCount(failedAt, graph) }
    // Restarts on every engine state change, seeded with the current time so the first frame of a
    // new state already has a fresh clock.
    val now by produceState(Time.nowMs(), state) { nowTicker(stateDelegate) }
    // Rebuilt only when graph or nav change; scope and the two state holders stay the same objects
    // for the life of this composition, so capturing them is enough.
    val actions = remember(graph, nav) { ServicesTabActions(graph, nav, scope, tipDismissedAt, confirmSwitch) }

    // Keyed on Unit, so message collection starts once when the tab enters composition and is
    // cancelled when it leaves.
    LaunchedEffect(Unit) { collectServicesMessages(graph, nav) }
    // The shortcut gets the same refresh route as the on-screen refresh action, through the
    // ServicesTabRefresh wrapper.
    RefreshShortcut(ServicesTabRefresh(actions))

    // ServicesScreen reads nothing from the graph itself; everything it shows comes from this
    // snapshot, and every tap goes back through actions.
    ServicesScreen(
        ServicesUi(
            services, refreshing, loadError, state, selected, resolved, protocol, stats, routing, now,
            email = (session as? SessionState.SignedIn)?.me?.email,
            failureReported = reported,
            relayTipDismissed = failedAt != null && failedAt == tipDismissedAt.value,
            activeNotices = notices,
            otherVpn = otherVpn,
            // 桌面没有下拉刷新，给一个刷新按钮（还有 F5）。
            refreshButton = LocalHostKind.current.isDesktop,
        ),
        actions,
    )

    // Confirm and dismiss both clear the flag first; confirm then starts the logout in the tab's
    // scope, so the dialog closes without waiting for it to finish.
    if (confirmSwitch.value) {
        NmConfirmDialog(
            title = stringResource(Res.string.services_switch_account_title),
            text = deviceString(switchText),
            confirmText = stringResource(Res.string.services_switch_account_ok),
            onConfirm = {
                setConfirmSwitch(confirmSwitch, false)
                scope.launch { logoutServices(graph) }
            },
            onDismiss = { setConfirmSwitch(confirmSwitch, false) },
            dismissText = stringResource(Res.string.common_cancel),
            danger = true,
        )
    }
}

/** 服务页：顶部连接卡，失败/待更新面板，服务卡列表，账号说明。 */
@Composable
fun ServicesScreen(ui: ServicesUi, actions: ServicesActions) {
    val c = Nm.colors
    val list = ui.services
    // Recomputed from the snapshot with the same inputs ServicesTab used, so the top card and the
    // cards below agree on which target is the hero.
    val target = heroTarget(ui.state, ui.selected, ui.resolved, list)
    // Full summary of the hero service; null while the list is still loading, when the id is
    // absent from the list, or when the hero is not a single service.
    val service = (target as? ConnectTarget.Service)?.let { t -> list?.find { it.id == t.serviceId } }
    // The card shows a loading form while the list is null, even if the engine already has a
    // target.
    val card = connCardFor(
        ui.state, target, ui.selected, service, ui.resolved, ui.protocol, ui.stats, ui.routing, ui.now,
        loading = list == null, otherVpn = ui.otherVpn,
    )
    NmPage(
        title = stringResource(Res.string.services_title),
        subtitle = list?.let {
            // No subtitle until the list loads. Desktop uses the plain count string and other
            // hosts the pull variant; both get the size, e.g. 3 for three services.
            stringResource(if (ui.refreshButton) Res.string.services_count else Res.string.services_count_pull, it.size)
        },
        trailing = if (ui.refreshButton) {
            {
                // Disabled while a refresh is running, so the button cannot queue a second one.
                IconButton(
                    NmIcon.Refresh, ServicesBodyRefresh(actions),
                    contentDescription = stringResource(Res.string.services_refresh),
                    enabled = !ui.refreshing,
                )
            }
        } else null,
    ) {
        // The connection card is always drawn, including when there is no target or no list yet.
        ConnCard(card, target, actions)
        (ui.state as? EngineState.Connected)?.pending?.let { PendingPanel(it, actions) }
        (ui.state as? EngineState.Failed)?.let { f ->
            // 入口全被拦的服务先提示加中转；关掉提示后才是普通的失败面板。
            if (f.info.cause == FailCause.Blocked && f.target is ConnectTarget.Service && !ui.relayTipDismissed) {
                // Shown only for a Blocked failure of a single service that has not had its tip
                // dismissed; a Blocked chain failure goes straight to FailurePanel.
                RelayTip(f.target.serviceId, ui.failureReported, actions)
            } else {
                // service may be null here (list not loaded or a non-service target); FailurePanel
                // then falls back to generic texts.
                FailurePanel(f, service, ui, actions)
            }
        }
        Column(Modifier.padding(top = 24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            when {
                // Order matters: the load error is shown only while there is no list. If a refresh
                // fails after a list has loaded, the old list stays and the error is not shown
                // here.
                list == null && ui.loadError != null -> LoadFailed(ui.loadError, actions)
                // No list and no error means the first load is still running, so only a spinner is
                // shown.
                list == null -> Box(Modifier.fillMaxWidth().padding(top = 24.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(Modifier.size(24.dp), color = c.navy, strokeWidth = 2.5.dp)
                }
                // An empty list that loaded successfully is different from a null one; it gets the
                // empty-state card with its refresh, import and switch-account options.
                list.isEmpty() -> EmptyServices(actions)
                else -> list.forEach { s ->
                    val link = svcLink(s, ui)
                    // The button depends on this card's link, the overall engine state and the
                    // hero target, so the same service can show different buttons as the engine
                    // state changes.
                    val button = svcButton(s, link, ui.state, target)
                    ServiceCard(
                        s, link, button,
                        onOpen = { actions.openService(s.id) },
                        onButton = {
                            when (button) {
                                // Only the two detail kinds open the service; every other kind,
                                // including Switch and Only, asks to connect this service by
                                // itself.
                                SvcButton.Detail, SvcButton.DetailGhost -> actions.openService(s.id)
                                else -> actions.connect(ConnectTarget.Service(s.id))
                            }
                        },
                    )
                }
            }
        }
        // Drawn last, under the list, in all list states.
        AccountNote(ui.email, actions)
    }
}

/** 这张服务卡自己的连接状态：连中/已连/失败，作链出口，否则无。 */
private fun svcLink(s: ServiceSummary, ui: ServicesUi): SvcLink {
    // The card's link is derived only from the snapshot's engine state and resolved route.
    val st = ui.state
    // Compared with ==, so a match relies on ConnectTarget equality against this service's id.
    val mine = ConnectTarget.Service(s.id)
    // 连着的链最后一跳引用这个服务时，它是链的出口。
    val chainExit = st is EngineState.Connected && st.target is ConnectTarget.Chain &&
        ui.resolved?.takeIf { it.target == st.target }?.hops?.lastOrNull()?.serviceId == s.id
    // Branches are checked in order. A service that is the direct target shows its own state;
    // ChainExit applies only while a chain is connected and the resolved route belongs to that
    // same chain. For example, with a connected chain resolved to hops A then B, service B gets
    // ChainExit and A gets None.
    return when {
        st is EngineState.Connecting && st.target == mine -> SvcLink.Connecting
        st is EngineState.Connected && st.target == mine -> SvcLink.Connected
        st is EngineState.Failed && st.target == mine -> SvcLink.Failed
        chainExit -> SvcLink.ChainExit
        else -> SvcLink.None
    }
}

/** 服务卡的按钮：自己在连/已连，作链出口，别的在连（换这个），不能连，或连接。 */
private fun svcButton(s: ServiceSummary, link: SvcLink, state: EngineState, hero: ConnectTarget?): SvcButton = when {
    // The first matching branch wins. For example, with the engine connected to another service, a
    // connectable card shows Switch and a non-connectable one SwitchOff. When the engine is idle
    // or failed, the hero service gets Connect and the other connectable ones ConnectGhost.
    link == SvcLink.Connecting -> SvcButton.Connecting
    link == SvcLink.Connected -> SvcButton.Detail
    // The chain exit offers Only when it can be connected by itself, and otherwise a ghost detail
    // button.
    link == SvcLink.ChainExit -> if (s.connectable) SvcButton.Only else SvcButton.DetailGhost
    // Reached only for cards that are not the active target, while some other target is connecting
    // or connected; a Failed state falls through to the branches below.
    state is EngineState.Connected || state is EngineState.Connecting -> if (s.connectable) SvcButton.Switch else SvcButton.SwitchOff
    !s.connectable -> SvcButton.ConnectOff
    // Non-connectable cards were already handled above, so this branch only splits connectable
    // cards into the hero and the rest.
    hero == ConnectTarget.Service(s.id) -> SvcButton.Connect
    else -> SvcButton.ConnectGhost
}

/** 顶部连接卡（深色）：状态、目标、事实行、步骤/跳/验证/速度、更新提示和按钮。 */
@Composable
private fun ConnCard(card: ConnCardUi, target: ConnectTarget?, actions: ServicesActions) {
    // Exhaustive over ConnTone, so adding a tone forces a colour choice here.
    val dot = when (card.tone) {
        ConnTone.Idle -> Hero.dotIdle
        ConnTone.Busy -> Hero.dotBusy
        ConnTone.On -> Hero.dotOn
        ConnTone.Bad -> Hero.dotBad
        ConnTone.Old -> Hero.dotOld
    }
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(Hero.brush).padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Status row: a tone-coloured dot, the state label taking the spare width, and a notices
        // link on the right.
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Box(Modifier.size(8.dp).clip(CircleShape).background(dot))
            Text(card.stateLabel, Modifier.weight(1f), color = Hero.state, style = NmType.smallSemi)
            TextLink(stringResource(Res.string.conn_bell), ServicesScreenOpenNotices(actions), color = Hero.link)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Row(Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // fill = false lets the title shrink and end in an ellipsis while the product and
                // chain-type labels beside it keep their width.
                Text(card.title, Modifier.weight(1f, fill = false), color = Hero.title, style = nmText(19f, FontWeight.Bold), maxLines = 1, overflow = TextOverflow.Ellipsis)
                card.productLabel?.let { Text(it, color = Hero.titleSmall, style = NmType.noteSemi) }
                card.chainTypeLabel?.let {
                    Text(it, Modifier.clip(RoundedCornerShape(6.dp)).background(Hero.srcBg).padding(horizontal = 7.dp, vertical = 2.dp), color = Hero.title, style = NmType.microSemi)
                }
            }
            // The swap link is hidden when there is no target.
            if (target != null) TextLink(stringResource(Res.string.conn_swap), ServicesScreenSwapTarget(actions), Modifier.padding(start = 8.dp), color = Hero.link)
        }
        // The fact, routing and other-VPN lines are each drawn only when connCardFor supplied
        // them.
        card.factLine?.let { Text(it, color = Hero.sub, style = NmType.small) }
        card.routingLine?.let { Text(it, color = Hero.dotOld, style = NmType.small) }
        card.otherVpnWarning?.let { Text(it, color = Hero.dotOld, style = NmType.small) }
        // The hop box is drawn only when the card lists hops; each row shows a label, a name, and
        // optional emphasis and ms texts.
        if (card.hops.isNotEmpty()) {
            Column(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(Hero.hopsBg)
                    .border(1.dp, Hero.hopsLine, RoundedCornerShape(12.dp)).padding(horizontal = 12.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                card.hops.forEach { h ->
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(h.label, color = Hero.statKey, style = NmType.small)
                        Text(h.name, Modifier.weight(1f), color = Hero.step, style = NmType.smallSemi, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        h.em?.let { Text(it, color = Hero.stepEm, style = NmType.small) }
                        h.ms?.let { Text(it, color = Hero.speed, style = NmType.small) }
                    }
                }
            }
        }
        // Steps come in the order connCardFor produced them.
        card.steps.forEach { StepRow(it) }
        // Verify cells share the row equally through weight(1f), so a long value is cut with an
        // ellipsis rather than pushing the other cells aside.
        if (card.verify.isNotEmpty()) {
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                card.verify.forEach { cell ->
                    Column(Modifier.weight(1f)) {
                        Text(cell.key, color = Hero.statKey, style = NmType.tiny)
                        Text(cell.value, color = Hero.title, style = NmType.bodySemi, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        cell.verified?.let { Text(it, color = Hero.verified, style = NmType.tinySemi) }
                        cell.location?.let { Text(it, color = Hero.sub, style = NmType.tiny) }
                    }
                }
            }
        }
        // The spacer pushes the session text to the right edge, after the down and up speeds.
        card.speed?.let { sp ->
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                NmIconView(NmIcon.Down, size = 13.dp, tint = Hero.speed)
                Text(sp.down, color = Hero.speed, style = NmType.small)
                NmIconView(NmIcon.Up, Modifier.padding(start = 6.dp), size = 13.dp, tint = Hero.speed)
                Text(sp.up, color = Hero.speed, style = NmType.small)
                Spacer(Modifier.weight(1f))
                Text(stringResource(Res.string.conn_session) + " " + sp.session, color = Hero.speed, style = NmType.small)
            }
        }
        card.update?.let { u ->
            // 服务目标给整条更新说明；其他目标只留一个小标记。
            Column(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(Hero.updBg)
                    .border(1.dp, Hero.updLine, RoundedCornerShape(12.dp)).padding(12.dp),
            ) {
                Text(u.title, color = Hero.title, style = NmType.smallSemi)
                // With showUpdateBadge set, only the title is kept and the longer text is dropped.
                if (!card.showUpdateBadge) Text(u.text, Modifier.padding(top = 2.dp), color = Hero.sub, style = NmType.small)
                Row(Modifier.padding(top = 6.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    // The history link needs a service id, so non-service targets get only the
                    // dismiss link.
                    if (target is ConnectTarget.Service) TextLink(u.link, { actions.openLineHistory(target.serviceId) }, color = Hero.link)
                    TextLink(stringResource(Res.string.upd_dismiss), ServicesScreenDismissUpdate(actions), color = Hero.link)
                }
            }
        }
        // Each action button gets equal width; a.white selects the white style, and all other
        // buttons use the glass style.
        if (card.actions.isNotEmpty()) {
            Row(Modifier.padding(top = 4.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                card.actions.forEach { a ->
                    NmButton(
                        a.label,
                        onClick = {
                            when (a.kind) {
                                // Connect and Retry both reconnect the card's target. Connect,
                                // Retry and both check kinds do nothing when target is null, while
                                // Cancel and Disconnect need no target.
                                ConnActionKind.Connect, ConnActionKind.Retry -> target?.let(actions::connect)
                                ConnActionKind.Cancel -> actions.cancel()
                                ConnActionKind.Disconnect -> actions.disconnect()
                                ConnActionKind.Check -> target?.let(actions::check)
                                ConnActionKind.CheckAndReport -> target?.let(actions::checkAndReport)
                            }
                        },
                        modifier = Modifier.weight(1f),
                        style = if (a.white) BtnStyle.White else BtnStyle.Glass,
                        icon = a.icon,
                        block = true,
                    )
                }
            }
        }
    }
}

/** 连接过程的一步：标记 + 文字 + 可选的强调。 */
@Composable
private fun StepRow(step: StepLine) {
    // A step row holds a fixed-size marker chosen by look, then the text and optional emphasis.
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        when (step.look) {
            StepLook.Done -> NmIconView(NmIcon.Okc, size = 15.dp, tint = Hero.stepDone)
            StepLook.Run -> SpinnerIcon(size = 15.dp, tint = Hero.stepRun)
            StepLook.Wait -> DashedDot(size = 15.dp, tint = Hero.stepWait)
            StepLook.Fail -> NmIconView(NmIcon.Badc, size = 15.dp, tint = Hero.stepFail)
        }
        // Waiting steps are drawn in the wait colour; every other look uses the normal step
        // colour.
        Text(step.text, Modifier.weight(1f, fill = false), color = if (step.look == StepLook.Wait) Hero.stepWait else Hero.step, style = NmType.small)
        step.em?.let { Text(it, color = Hero.stepEm, style = NmType.small) }
    }
}

/** 连接资料有更新、还没换上：说明为什么没自动重连，给一个现在重连的按钮。 */
@Composable
private fun PendingPanel(p: PendingUpdate, actions: ServicesActions) {
    // Shown only while the engine is Connected with a pending update attached.
    val c = Nm.colors
    NmCard(Modifier.padding(top = 16.dp)) {
        Column(Modifier.fillMaxWidth().padding(16.dp)) {
            Text(stringResource(Res.string.pend_title), color = c.ink, style = NmType.rowBold)
            // Only ReconnectFailed gets its own text; any other reason shows the device-specific
            // power-saving text.
            Text(
                if (p.reason == PendingReason.ReconnectFailed) stringResource(Res.string.pend_text_failed) else deviceString(pendPower),
                Modifier.padding(top = 6.dp), color = c.text, style = NmType.note,
            )
            // The apply button shows its loading state while p.applying is true.
            NmButton(
                stringResource(Res.string.pend_apply), actions::applyPending,
                modifier = Modifier.padding(top = 12.dp), icon = NmIcon.Refresh, block = true, loading = p.applying,
            )
            Text(stringResource(Res.string.pend_cap), Modifier.fillMaxWidth().padding(top = 6.dp), color = c.muted, style = NmType.small, textAlign = TextAlign.Center)
        }
    }
}

/** 失败面板：按原因给标题和说明，再列出我们查过的几项、公告、报告状态和提交工单。 */
@Composable
private fun FailurePanel(f: EngineState.Failed, service: ServiceSummary?, ui: ServicesUi, actions: ServicesActions) {
    // Drawn for any failure apart from the case where RelayTip takes its place.
    val c = Nm.colors
    val info = f.info
    // Exhaustive over FailCause, so a new cause must be given a title and text here.
    val (title, text) = when (info.cause) {
        FailCause.Blocked -> stringResource(Res.string.fail_blocked_title) to stringResource(Res.string.fail_blocked_text)
        // The quota text needs the loaded service summary to be Paused with pause reason
        // "daily_quota"; with a null service the generic paused text is used.
        FailCause.ServicePaused -> stringResource(Res.string.fail_paused_title) to stringResource(
            // 日额度用完的暂停，过零点自动恢复。
            if (service?.status == ServiceStatus.Paused && service.pause?.reason == "daily_quota") Res.string.fail_paused_quota
            else Res.string.fail_paused_text,
        )
        FailCause.ServiceExpired -> stringResource(Res.string.fail_expired_title) to stringResource(Res.string.fail_expired_text)
        FailCause.SwitchOff -> stringResource(Res.string.fail_switch_title) to stringResource(Res.string.fail_switch_text)
        FailCause.TrafficExhausted -> stringResource(Res.string.fail_traffic_title) to stringResource(Res.string.fail_traffic_text)
        FailCause.Handshake -> stringResource(Res.string.fail_hs_title) to stringResource(Res.string.fail_hs_text)
        FailCause.ExitMismatch -> stringResource(Res.string.fail_exit_title) to stringResource(Res.string.fail_exit_text)
        // NoNetwork is the only cause whose title and text differ by device.
        FailCause.NoNetwork -> deviceString(netTitle) to deviceString(netText)
        FailCause.NodeUnreachable -> stringResource(Res.string.fail_node_title) to stringResource(Res.string.fail_node_text)
        FailCause.CoreFailed -> stringResource(Res.string.fail_core_title) to stringResource(Res.string.fail_core_text)
    }
    // Null for non-service targets; that hides both the check list and everything below the first
    // divider.
    val serviceId = (f.target as? ConnectTarget.Service)?.serviceId
    // 查过的几项只对连不通的服务有意义：网络、服务状态、卡住的那一环。
    val checks: List<Triple<Boolean, String, String>> = if (serviceId == null) emptyList() else when (info.cause) {
        FailCause.Blocked, FailCause.Handshake, FailCause.ExitMismatch -> listOfNotNull(
            if (info.networkOk) Triple(true, stringResource(Res.string.fail_net_ok), stringResource(Res.string.fail_net_ok_text))
            else Triple(false, deviceString(netBad), deviceString(netBadText)),
            Triple(true, stringResource(Res.string.fail_service_state), stringResource(Res.string.fail_service_state_text)),
            when (info.cause) {
                // The count picks the wording: one entry uses the singular timeout string, while
                // for example three entries use the plural one formatted with 3.
                FailCause.Blocked -> Triple(
                    false,
                    if (info.entries.size == 1) stringResource(Res.string.fail_entry_timeout)
                    else stringResource(Res.string.fail_entries_timeout, info.entries.size),
                    stringResource(Res.string.fail_entries_text),
                )
                FailCause.Handshake -> Triple(false, stringResource(Res.string.fail_hs_row), stringResource(Res.string.fail_hs_row_text))
                else -> Triple(false, stringResource(Res.string.fail_exit_row), stringResource(Res.string.fail_exit_row_text))
            },
        )
        else -> emptyList()
    }
    NmCard(Modifier.padding(top = 16.dp)) {
        Column(Modifier.fillMaxWidth().padding(16.dp)) {
            Text(title, color = c.ink, style = NmType.rowBold)
            Text(text, Modifier.padding(top = 6.dp), color = c.text, style = NmType.note)
        }
        // The divider and the checked heading appear only when there is at least one check.
        if (checks.isNotEmpty()) {
            RowDivider()
            Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(stringResource(Res.string.fail_checked), color = c.muted, style = NmType.tinySemi)
                checks.forEach { (ok, head, sub) ->
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Each check row's icon and tint follow its ok flag: a check mark in the
                        // ok colour or a cross in the bad colour.
                        NmIconView(if (ok) NmIcon.Okc else NmIcon.Badc, Modifier.padding(top = 1.dp), size = 16.dp, tint = if (ok) c.ok else c.bad)
                        Column {
                            Text(head, color = c.ink, style = NmType.bodySemi)
                            Text(sub, color = c.muted, style = NmType.small)
                        }
                    }
                }
            }
        }
        // The notices row, the report line and the ticket row are only for service targets.
        if (serviceId != null) {
            RowDivider()
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A count above zero is formatted into the text; zero shows the no-notices
                // wording.
                Text(
                    if (ui.activeNotices > 0) stringResource(Res.string.fail_notices_some, ui.activeNotices)
                    else stringResource(Res.string.fail_notices_none),
                    Modifier.weight(1f), color = c.text, style = NmType.note,
                )
                TextLink(stringResource(Res.string.fail_notices), FailurePanelOpenNotices(actions))
            }
            // Adds nothing when no report exists.
            ReportLine(ui.failureReported, Res.string.fail_reported, Res.string.fail_queued)
            RowDivider()
            Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(Res.string.fail_ticket_text), Modifier.weight(1f).padding(end = 10.dp), color = c.muted, style = NmType.small)
                // The ticket is opened for the failed service's id.
                NmButton(stringResource(Res.string.fail_ticket), { actions.newTicket(serviceId) }, style = BtnStyle.Ghost, icon = NmIcon.Msg, small = true)
            }
        }
    }
}

/** 诊断报告的去向：已发给我们，或存好等联网再发；没有报告不显示。 */
@Composable
private fun ReportLine(reported: Boolean?, sent: StringResource, queued: StringResource) {
    // Returns before drawing anything, so without a report there is no stray divider either.
    if (reported == null) return
    val c = Nm.colors
    // The divider belongs to the line, so callers never draw one for it.
    RowDivider()
    NoteRow(
        stringResource(if (reported) sent else queued),
        Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
        icon = if (reported) NmIcon.Check else NmIcon.Clock,
        iconTint = if (reported) c.ok else c.faint,
    )
}

/** 入口都被拦时的建议：用自己的节点在前面当中转。 */
@Composable
private fun RelayTip(serviceId: String, reported: Boolean?, actions: ServicesActions) {
    // Shown in place of FailurePanel for a Blocked single-service failure until relayTipDismissed
    // becomes true for that failure time.
    val c = Nm.colors
    NmCard(Modifier.padding(top = 16.dp)) {
        Column(Modifier.fillMaxWidth().padding(16.dp)) {
            Text(stringResource(Res.string.tip_relay_title), color = c.ink, style = NmType.rowBold)
            Text(stringResource(Res.string.tip_relay_text), Modifier.padding(top = 6.dp), color = c.text, style = NmType.note)
            // 我的节点 → 这个服务 → 出口
            Row(
                Modifier.padding(top = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Three labels in route order; the i > 0 check puts an arrow before every label
                // but the first, giving label, arrow, label, arrow, label.
                listOf(stringResource(Res.string.tip_relay_mine), stringResource(Res.string.service_no, serviceId), stringResource(Res.string.tip_relay_out))
                    .forEachIndexed { i, label ->
                        if (i > 0) NmIconView(NmIcon.Right, size = 14.dp, tint = c.faint)
                        Text(label, Modifier.clip(RoundedCornerShape(6.dp)).background(c.tint).padding(horizontal = 8.dp, vertical = 3.dp), color = c.navy, style = NmType.smallSemi)
                    }
            }
            NoteRow(stringResource(Res.string.tip_relay_own), Modifier.padding(top = 10.dp))
        }
        // Uses the tip's own sent and queued strings but the same report flag as FailurePanel.
        ReportLine(reported, Res.string.tip_relay_reported, Res.string.tip_relay_queued)
        RowDivider()
        Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Later calls dismissRelayTip. Once the snapshot marks this failure's tip as
            // dismissed, ServicesScreen shows FailurePanel for it instead.
            NmButton(stringResource(Res.string.tip_relay_later), actions::dismissRelayTip, Modifier.weight(1f), style = BtnStyle.Ghost, block = true)
            // Add offers the blocked service's id to addRelay, so the relay is set up for this
            // service.
            NmButton(stringResource(Res.string.tip_relay_add), { actions.addRelay(serviceId) }, Modifier.weight(1f), icon = NmIcon.Plus, block = true)
        }
    }
}

/** 列表没加载出来：错误和重试。 */
@Composable
private fun LoadFailed(error: String, actions: ServicesActions) {
    // Shown only while no list has loaded; the error text is displayed as received.
    val c = Nm.colors
    NmCard {
        Column(Modifier.fillMaxWidth().padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(stringResource(Res.string.services_load_failed), color = c.ink, style = NmType.rowBold)
            Text(error, Modifier.padding(top = 6.dp), color = c.muted, style = NmType.note, textAlign = TextAlign.Center)
            // Retry goes through the same refresh wrapper as the top bar button.
            NmButton(stringResource(Res.string.services_retry), ServicesBodyRefresh(actions), Modifier.padding(top = 14.dp), style = BtnStyle.Ghost)
        }
    }
}

/** 账号下没有服务：去网站开通后刷新，或导入自己的节点，或换个账号。 */
@Composable
private fun EmptyServices(actions: ServicesActions) {
    // Shown only for a successfully loaded, empty list.
    val c = Nm.colors
    NmCard {
        Column(Modifier.fillMaxWidth().padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(stringResource(Res.string.services_empty_title), color = c.ink, style = NmType.rowBold)
            Text(stringResource(Res.string.services_empty_text), Modifier.padding(top = 6.dp), color = c.muted, style = NmType.note, textAlign = TextAlign.Center)
            Row(Modifier.padding(top = 14.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                NmButton(stringResource(Res.string.services_refresh), EmptyServicesRefresh(actions), style = BtnStyle.Ghost, icon = NmIcon.Refresh)
                NmButton(stringResource(Res.string.config_import), EmptyServicesOpenImport(actions), style = BtnStyle.Ghost, icon = NmIcon.Plus)
            }
            // The switch-account link here goes through its own wrapper rather than straight to
            // actions.
            TextLink(stringResource(Res.string.services_switch_account), EmptyServicesSwitchAccount(actions), Modifier.padding(top = 10.dp))
        }
    }
}

/** 页底：当前账号，看不到服务时换账号，服务跟着账号走。 */
@Composable
private fun AccountNote(email: String?, actions: ServicesActions) {
    // Without a signed-in email, only the cloud note and spacing remain.
    val c = Nm.colors
    Column(Modifier.fillMaxWidth().padding(top = 24.dp)) {
        // The account row and its note appear only when the session is SignedIn with an email.
        if (email != null) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(stringResource(Res.string.services_account_hint), color = c.muted, style = NmType.small)
                Text(email, Modifier.weight(1f), color = c.text, style = NmType.smallSemi, maxLines = 1, overflow = TextOverflow.Ellipsis)
                TextLink(stringResource(Res.string.services_switch_account), actions::switchAccount)
            }
            NoteRow(stringResource(Res.string.services_account_note), Modifier.padding(top = 8.dp))
        }
        // The cloud note is shown whether or not an account is known.
        NoteRow(stringResource(Res.string.services_cloud_note), Modifier.padding(top = 8.dp), icon = NmIcon.Shield)
        Spacer(Modifier.height(8.dp))
    }
}
