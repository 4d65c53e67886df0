/*
 * Builds the account tab. MeTab collects the session, settings, update and host flows, loads
 * notification settings and autostart state once, packs everything into a MeUi, and wraps the side
 * effects in RouteMeActions, which MeScreen calls through the MeActions interface. Which sheet is
 * open and whether the logout dialog shows are local state: actions set them, and MeTab then draws
 * PickSheet or LogoutDialog after the page. notify and autostartOn are MutableState holders shared
 * between the initial loaders and RouteMeActions, which writes new values into them before saving.
 * MeScreen holds no state and only turns MeUi into rows and callbacks.
 */
package com.calvovex.client.feature.me

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.calvovex.client.AppGraph
import com.calvovex.client.LocalAppGraph
import com.calvovex.client.core.api.contract.NotificationSettings
import com.calvovex.client.core.engine.RoutingMode
import com.calvovex.client.core.nav.AppNav
import com.calvovex.client.core.nav.DemoRoute
import com.calvovex.client.core.nav.DevicesRoute
import com.calvovex.client.core.nav.DocRoute
import com.calvovex.client.core.nav.LicensesRoute
import com.calvovex.client.core.nav.LocalAppNav
import com.calvovex.client.core.session.SessionState
import com.calvovex.client.core.ui.components.BtnStyle
import com.calvovex.client.core.ui.components.ListRow
import com.calvovex.client.core.ui.components.NmBottomSheet
import com.calvovex.client.core.ui.components.NmButton
import com.calvovex.client.core.ui.components.NmCard
import com.calvovex.client.core.ui.components.NmCheckbox
import com.calvovex.client.core.ui.components.NmConfirmDialog
import com.calvovex.client.core.ui.components.NmPage
import com.calvovex.client.core.ui.components.NmRadio
import com.calvovex.client.core.ui.components.NmSwitch
import com.calvovex.client.core.ui.components.Pill
import com.calvovex.client.core.ui.components.RowDivider
import com.calvovex.client.core.ui.components.SectionHeader
import com.calvovex.client.core.ui.components.Sections
import com.calvovex.client.core.ui.components.Tone
import com.calvovex.client.core.ui.components.VSpace
import com.calvovex.client.core.ui.components.clickableRow
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.theme.Appearance
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.core.update.UpdateKind
import com.calvovex.client.core.update.UpdateRules
import com.calvovex.client.core.util.DeviceRes
import com.calvovex.client.core.util.deviceString
import com.calvovex.client.platform.ConnectMode
import com.calvovex.client.resources.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.compose.resources.stringResource

/** 「我的」页上弹出的选择面板。 */
private enum class MeSheet { Appearance, Language, ConnectMode }

/** 「我的」标签页：账号、通知开关、连接设置、外观与语言、帮助与许可、退出登录。 */
@Composable
fun MeTab() {
    val graph = LocalAppGraph.current
    val nav = LocalAppNav.current
    val scope = rememberCoroutineScope()
    // Each flow is collected with the lifecycle, so a new value recomposes the tab.
    val session by graph.session.state.collectAsStateWithLifecycle()
    val routing by graph.settings.routing.collectAsStateWithLifecycle()
    val appearance by graph.settings.appearance.collectAsStateWithLifecycle()
    val update by graph.updates.update.collectAsStateWithLifecycle()
    val dot by graph.updates.dot.collectAsStateWithLifecycle()
    // Null when the host offers no connect-mode control. The flow is collected only when that
    // control exists, and MeScreen then hides the connect-mode row.
    val connectMode = graph.host.connectMode?.mode?.collectAsStateWithLifecycle()?.value
    // Null means not loaded yet; MeScreen disables the three notification switches until it is
    // set.
    val notify = remember { mutableStateOf<NotificationSettings?>(null) }
    // Null means not known yet; SwitchRow shows a null value as off.
    val autostartOn = remember { mutableStateOf<Boolean?>(null) }
    var sheet by remember { mutableStateOf<MeSheet?>(null) }
    var logout by remember { mutableStateOf(false) }
    // Two separate effects keyed on Unit run once each time MeTab enters composition, so the
    // notification load and the autostart read do not wait on each other.
    LaunchedEffect(Unit) { refreshNotifySettings(graph, notify) }
    LaunchedEffect(Unit) {
        // The autostart read runs on Dispatchers.IO, and only when the host offers autostart.
        // Otherwise autostartOn stays null and the row is hidden.
        graph.host.autostart?.let { a -> autostartOn.value = withContext(Dispatchers.IO) { autostartEnabledOrNull(a) } }
    }
    // Resolved during composition and handed to RouteMeActions, whose callbacks run outside
    // composition where stringResource is unavailable.
    val texts = MeTexts(
        stringResource(Res.string.me_notify_failed),
        stringResource(Res.string.me_autostart_failed),
        stringResource(Res.string.me_wip),
    )
    // 退出登录后会话先变成未登录，这一页随即被登录页换掉。
    val me = (session as? SessionState.SignedIn)?.me ?: return
    // 只有比装着的新才算有更新（可选或强制）。
    val newer = update?.takeIf { UpdateRules.kind(it, graph.updates.installedBuild) != UpdateKind.None }
    val ui = MeUi(
        email = me.email,
        avatar = me.avatarLetter ?: me.email.take(1).uppercase(),
        serviceCount = me.serviceCount,
        twoFactor = me.twoFactorEnabled,
        deviceCount = me.deviceCount,
        devicesPreview = me.devicesPreview.orEmpty(),
        notify = notify.value,
        routing = routing,
        appearance = appearance,
        version = graph.host.build.versionName,
        update = newer?.latestVersion,
        updateDot = dot,
        connectMode = connectMode,
        hasAutostart = graph.host.autostart != null,
        autostart = autostartOn.value,
    )
    // The sheet and logout lambdas write MeTab's delegated vars, so calling them recomposes MeTab
    // and brings up the sheet or dialog drawn below.
    val actions = RouteMeActions(graph, nav, scope, texts, notify, autostartOn, { sheet = it }, { logout = true })
    // demo is true only for the mock graph, and it adds the demo row.
    MeScreen(ui, actions, demo = graph.isMock)

    // Every sheet closes through this, whether dismissed or after a pick.
    val close = { sheet = null }
    when (sheet) {
        // The selected index is the Appearance ordinal, and a pick maps back through
        // Appearance.entries[i], so the option list is built from the same entries in the same
        // order.
        MeSheet.Appearance -> PickSheet(
            stringResource(Res.string.me_appearance),
            Appearance.entries.map { appearanceLabel(it) to null },
            appearance.ordinal,
            { graph.settings.setAppearance(Appearance.entries[it]); close() },
            close,
        )
        MeSheet.Language -> {
            // Read in composition for the onPick lambda. Index 0, the Chinese option, is always
            // marked. Picking index 1 only shows the snack, and either pick closes the sheet.
            val soon = stringResource(Res.string.language_en_soon)
            // 只有中文版；选英文只提示还在做。
            PickSheet(
                stringResource(Res.string.me_language),
                listOf(stringResource(Res.string.language_zh) to null, stringResource(Res.string.language_en) to null),
                0,
                { if (it == 1) nav.snack(soon); close() },
                close,
            )
        }
        // With connectMode null the selected index is -1, so no option is marked. A pick writes
        // ConnectMode.entries[i], so the Tun then Proxy label order must follow ConnectMode's
        // entry order for both the mark and the write to agree.
        MeSheet.ConnectMode -> PickSheet(
            stringResource(Res.string.me_connect_mode),
            listOf(
                stringResource(Res.string.connect_mode_tun) to stringResource(Res.string.connect_mode_tun_sub),
                stringResource(Res.string.connect_mode_proxy) to stringResource(Res.string.connect_mode_proxy_sub),
            ),
            connectMode?.ordinal ?: -1,
            { graph.host.connectMode?.set(ConnectMode.entries[it]); close() },
            close,
        )
        // No sheet is open.
        null -> {}
    }
    // logout is cleared before the launch, so the dialog closes at once while logoutSession runs
    // in scope with the wipe choice from the checkbox.
    if (logout) {
        LogoutDialog(
            onConfirm = { wipe -> logout = false; scope.launch { logoutSession(graph, wipe) } },
            onDismiss = { logout = false },
        )
    }
}

/** 动作里要用、却只能在组合里取的文案。 */
private class MeTexts(val notifyFailed: String, val autostartFailed: String, val wip: String)

/**
 * Implements MeActions on top of the graph, navigation and the shared state holders. Most methods
 * navigate or open a sheet in one line. setNotify and setAutostart put the new value in state
 * first and then save in scope.
 */
private class RouteMeActions(
    private val graph: AppGraph,
    private val nav: AppNav,
    private val scope: CoroutineScope,
    private val texts: MeTexts,
    private val notify: MutableState<NotificationSettings?>,
    private val autostartOn: MutableState<Boolean?>,
    private val openSheet: (MeSheet) -> Unit,
    private val askLogout: () -> Unit,
) : MeActions {
    // 分流方式在配置页里选；没有配置功能时只提示还在做。
    override fun openRouting() {
        graph.configFeature.routingRoute()?.let(nav::navigate) ?: nav.snack(texts.wip)
    }

    override fun openConnectMode() = openSheet(MeSheet.ConnectMode)

    override fun openDevices() = nav.navigate(DevicesRoute)

    // 开关先显示新值，保存失败再由 setNotify 回滚。
    override fun setNotify(n: NotificationSettings) {
        // The call does nothing until settings have loaded. before is captured before the new
        // value is written, so the helper gets the previous settings as well as the new ones.
        val before = notify.value ?: return
        notify.value = n
        scope.launch { setNotify(graph, n, before, nav, texts.notifyFailed, notify) }
    }

    override fun setAutostart(on: Boolean) {
        // The call does nothing when the host has no autostart. before may still be null if the
        // initial read has not finished, and it is passed on to the helper together with the new
        // value.
        val a = graph.host.autostart ?: return
        val before = autostartOn.value
        autostartOn.value = on
        scope.launch { setAutostart(before, nav, texts.autostartFailed, a, on, autostartOn) }
    }

    override fun openAppearance() = openSheet(MeSheet.Appearance)

    override fun openLanguage() = openSheet(MeSheet.Language)

    /**
     * The help id renders the built-in help in DocRouteScreen; other ids such as privacy take its
     * browser path.
     */
    override fun openHelp() = nav.navigate(DocRoute("help"))

    override fun openPrivacy() = nav.navigate(DocRoute("privacy"))

    override fun openLicenses() = nav.navigate(LicensesRoute)

    override fun logout() = askLogout()

    override fun openDemo() = nav.navigate(DemoRoute)

    /**
     * Only reachable from the version row, which MeScreen makes clickable only when a newer build
     * exists.
     */
    override fun openUpdate() = graph.openUpdatePage()
}

@Composable
internal fun MeScreen(ui: MeUi, actions: MeActions, demo: Boolean = false) {
    val c = Nm.colors
    NmPage(title = stringResource(Res.string.me_title)) {
        Sections {
            NmCard {
                Row(
                    Modifier.fillMaxWidth().padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // A 44dp navy disc with the avatar text centred.
                    Box(Modifier.size(44.dp).clip(CircleShape).background(c.navy), contentAlignment = Alignment.Center) {
                        Text(ui.avatar, color = c.onNavy, style = NmType.title)
                    }
                    Column(Modifier.weight(1f)) {
                        Text(ui.email, color = c.ink, style = NmType.rowBold)
                        Text(stringResource(Res.string.me_account_sub, ui.serviceCount), color = c.muted, style = NmType.small)
                    }
                    // The two-factor pill appears only when it is enabled; nothing takes its place
                    // otherwise.
                    if (ui.twoFactor) Pill(stringResource(Res.string.me_2fa_on), Tone.Ok)
                }
                RowDivider()
                // An empty devicesPreview becomes null, so the row shows no subtitle line.
                ListRow(
                    title = stringResource(Res.string.me_devices),
                    subtitle = ui.devicesPreview.ifEmpty { null },
                    icon = NmIcon.Layers,
                    value = stringResource(Res.string.me_devices_count, ui.deviceCount),
                    chevron = true,
                    onClick = MeOpenDevices(actions),
                )
            }

            Column {
                SectionHeader(
                    stringResource(Res.string.me_notify),
                    trailing = deviceString(DeviceRes(Res.string.me_notify_sub, Res.string.me_notify_sub_desktop, Res.string.me_notify_sub_ios)),
                )
                // 设置没读到时开关不可用。
                val n = ui.notify
                NmCard {
                    // When n is null, SwitchRow drops the row tap and passes enabled = false to
                    // the switch; the n!! in each callback relies on that. Each toggle copies the
                    // whole settings with one field changed and passes the result to setNotify.
                    SwitchRow(stringResource(Res.string.me_notify_expiry), stringResource(Res.string.me_notify_expiry_sub), n?.expiryReminder, n != null) {
                        actions.setNotify(n!!.copy(expiryReminder = it))
                    }
                    RowDivider()
                    SwitchRow(stringResource(Res.string.me_notify_traffic), stringResource(Res.string.me_notify_traffic_sub), n?.trafficLow, n != null) {
                        actions.setNotify(n!!.copy(trafficLow = it))
                    }
                    RowDivider()
                    SwitchRow(stringResource(Res.string.me_notify_ticket), null, n?.ticketReply, n != null) {
                        actions.setNotify(n!!.copy(ticketReply = it))
                    }
                }
            }

            Column {
                SectionHeader(
                    stringResource(Res.string.me_connection),
                    trailing = deviceString(DeviceRes(Res.string.me_this_phone, Res.string.me_this_phone_desktop, Res.string.me_this_phone_ios)),
                )
                NmCard {
                    ListRow(
                        title = stringResource(Res.string.me_routing),
                        subtitle = stringResource(Res.string.me_routing_sub),
                        icon = NmIcon.Route,
                        value = stringResource(routingLabel(ui.routing)),
                        chevron = true,
                        onClick = MeOpenRouting(actions),
                    )
                    // The row appears only when the host reported a mode. Any mode other than Tun
                    // is labelled as proxy.
                    ui.connectMode?.let { mode ->
                        RowDivider()
                        ListRow(
                            title = stringResource(Res.string.me_connect_mode),
                            subtitle = stringResource(Res.string.me_connect_mode_sub),
                            icon = NmIcon.Network,
                            value = stringResource(if (mode == ConnectMode.Tun) Res.string.connect_mode_tun else Res.string.connect_mode_proxy),
                            chevron = true,
                            onClick = MeOpenConnectMode(actions),
                        )
                    }
                    if (ui.hasAutostart) {
                        RowDivider()
                        // Always enabled, even while the value is null. The row then shows off,
                        // and a tap on it asks for on.
                        SwitchRow(stringResource(Res.string.me_autostart), stringResource(Res.string.me_autostart_sub), ui.autostart, true, MeSetAutostart(actions))
                    }
                }
            }

            Column {
                SectionHeader(stringResource(Res.string.me_other))
                NmCard {
                    ListRow(stringResource(Res.string.me_appearance), icon = NmIcon.Eye, value = appearanceLabel(ui.appearance), chevron = true, onClick = MeOpenAppearance(actions))
                    RowDivider()
                    // Always shows the Chinese label, matching the Language sheet, which always
                    // marks index 0.
                    ListRow(stringResource(Res.string.me_language), icon = NmIcon.Globe, value = stringResource(Res.string.language_zh), chevron = true, onClick = MeOpenLanguage(actions))
                    RowDivider()
                    ListRow(stringResource(Res.string.me_help), icon = NmIcon.Info, chevron = true, onClick = MeOpenHelp(actions))
                    RowDivider()
                    ListRow(stringResource(Res.string.me_privacy), icon = NmIcon.Shield, chevron = true, onClick = MeOpenPrivacy(actions))
                    RowDivider()
                    ListRow(stringResource(Res.string.me_licenses), icon = NmIcon.File, chevron = true, onClick = MeOpenLicenses(actions))
                    // The demo row exists only when MeScreen is called with demo set.
                    if (demo) {
                        RowDivider()
                        ListRow(stringResource(Res.string.demo_title), icon = NmIcon.Zap, chevron = true, onClick = MeOpenDemo(actions))
                    }
                    // The version row is clickable and shows a chevron only when update is
                    // non-null. The dot trailing follows updateDot on its own, so a dot can appear
                    // on a row that is not clickable.
                    RowDivider()
                    // 有新版本时整行可点，进更新页。
                    ListRow(
                        title = stringResource(Res.string.me_version, ui.version),
                        icon = NmIcon.Download,
                        value = ui.update?.let { stringResource(Res.string.update_new_version, it) },
                        chevron = ui.update != null,
                        onClick = if (ui.update != null) MeOpenUpdate(actions) else null,
                        trailing = if (ui.updateDot) UpdateDotTrailing else null,
                    )
                }
            }

            // Only asks for confirmation through the actions; the logout itself runs after
            // LogoutDialog confirms.
            NmButton(stringResource(Res.string.me_logout), MeLogout(actions), style = BtnStyle.Ghost, block = true, textColor = c.bad)
        }
    }
}

/** 带开关的一行；点整行与拨开关都报新值。checked 为 null 时显示为关。 */
@Composable
private fun SwitchRow(title: String, subtitle: String?, checked: Boolean?, enabled: Boolean, onChange: (Boolean) -> Unit) {
    // Both the row tap and the switch report a value. The row sends the negation of on, so a
    // checked value of null or false sends true. A disabled row gets no click handler.
    val on = checked == true
    ListRow(
        title = title,
        subtitle = subtitle,
        onClick = if (enabled) ({ onChange(!on) }) else null,
        trailing = { NmSwitch(on, onChange, enabled = enabled) },
    )
}

/** 单选面板：每项一行，可带一行说明。 */
@Composable
private fun PickSheet(
    title: String,
    options: List<Pair<String, String?>>,
    selected: Int,
    onPick: (Int) -> Unit,
    onDismiss: () -> Unit,
) {
    val c = Nm.colors
    NmBottomSheet(onDismiss = onDismiss, title = title) {
        // Each row reports its own index. A selected value of -1, or any other index outside the
        // list, marks no row.
        options.forEachIndexed { i, (text, sub) ->
            Row(
                Modifier.fillMaxWidth().clickableRow { onPick(i) }.padding(horizontal = 20.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                NmRadio(i == selected)
                Column(Modifier.weight(1f)) {
                    Text(text, color = c.ink, style = NmType.row)
                    if (sub != null) Text(sub, color = c.muted, style = NmType.small)
                }
            }
        }
        // Leaves space below the last option inside the sheet.
        VSpace(16.dp)
    }
}

/** 退出确认：可勾选同时清掉本机自己加的配置。 */
@Composable
private fun LogoutDialog(onConfirm: (Boolean) -> Unit, onDismiss: () -> Unit) {
    // wipe lives in the dialog and starts at false each time the dialog enters composition; MeTab
    // removes the dialog whenever logout is false.
    var wipe by remember { mutableStateOf(false) }
    NmConfirmDialog(
        title = stringResource(Res.string.logout_title),
        text = deviceString(DeviceRes(Res.string.logout_text, Res.string.logout_text_desktop, Res.string.logout_text_ios)),
        confirmText = stringResource(Res.string.logout_ok),
        onConfirm = { onConfirm(wipe) },
        onDismiss = onDismiss,
        dismissText = stringResource(Res.string.common_cancel),
        danger = true,
        extra = {
            Row(
                Modifier.fillMaxWidth().clickableRow { wipe = !wipe }.padding(top = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                NmCheckbox(wipe)
                Text(stringResource(Res.string.logout_wipe), color = Nm.colors.text, style = NmType.small)
            }
        },
    )
}

@Composable
private fun appearanceLabel(a: Appearance): String = stringResource(
    when (a) {
        Appearance.System -> Res.string.appearance_system
        Appearance.Light -> Res.string.appearance_light
        Appearance.Dark -> Res.string.appearance_dark
    },
)

/**
 * Returns the string resource, not the text, so it needs no composition; MeScreen resolves it with
 * stringResource.
 */
private fun routingLabel(m: RoutingMode) = when (m) {
    RoutingMode.Smart -> Res.string.routing_smart
    RoutingMode.Global -> Res.string.routing_global
    RoutingMode.Subscription -> Res.string.routing_subscription
}
