/*
 * Shows the detail screen for one service and wires it to the app's API, connection engine and
 * navigation. The route entry loads the detail and fetches it again whenever a reload counter
 * changes. It reduces the shared engine state to a three-way DetailConn that only counts this
 * service, and it builds one remembered DetailActions object that every button and menu item below
 * calls. ServiceDetailScreen wraps the content in an NmPage with an overflow menu, and
 * serviceDetailContent picks between an error card, a spinner and the body. Notes arrive as keyed
 * entries: DetailBody puts a fixed set of keys into specific cards and lists every other note at
 * the bottom.
 */
package com.calvovex.client.feature.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.calvovex.client.LocalAppGraph
import com.calvovex.client.core.api.ApiException
import com.calvovex.client.core.api.contract.ChangeActor
import com.calvovex.client.core.api.contract.ProductType
import com.calvovex.client.core.api.contract.ProfileChange
import com.calvovex.client.core.api.contract.ServiceDetail
import com.calvovex.client.core.api.contract.ServiceNote
import com.calvovex.client.core.api.contract.ServiceNoteAction
import com.calvovex.client.core.api.contract.ServiceStatus
import com.calvovex.client.core.api.contract.Traffic
import com.calvovex.client.core.api.contract.TrafficMode
import com.calvovex.client.core.engine.ConnectTarget
import com.calvovex.client.core.engine.EngineState
import com.calvovex.client.core.nav.CheckRoute
import com.calvovex.client.core.nav.ExportRoute
import com.calvovex.client.core.nav.LocalAppNav
import com.calvovex.client.core.nav.TicketNewRoute
import com.calvovex.client.core.ui.components.Banner
import com.calvovex.client.core.ui.components.BtnStyle
import com.calvovex.client.core.ui.components.Cell
import com.calvovex.client.core.ui.components.CellGrid
import com.calvovex.client.core.ui.components.CellTone
import com.calvovex.client.core.ui.components.IconButton
import com.calvovex.client.core.ui.components.ListRow
import com.calvovex.client.core.ui.components.MainTab
import com.calvovex.client.core.ui.components.Meter
import com.calvovex.client.core.ui.components.NmButton
import com.calvovex.client.core.ui.components.NmCard
import com.calvovex.client.core.ui.components.NmPage
import com.calvovex.client.core.ui.components.NoteRow
import com.calvovex.client.core.ui.components.Pill
import com.calvovex.client.core.ui.components.RowDivider
import com.calvovex.client.core.ui.components.SectionHeader
import com.calvovex.client.core.ui.components.Tone
import com.calvovex.client.core.ui.components.handCursor
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.icons.NmIconView
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmColors
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.core.ui.theme.nmText
import com.calvovex.client.feature.services.UpdateText
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.change_default
import com.calvovex.client.resources.detail_add_relay
import com.calvovex.client.resources.detail_address
import com.calvovex.client.resources.detail_app_route
import com.calvovex.client.resources.detail_auto_renew
import com.calvovex.client.resources.detail_bandwidth
import com.calvovex.client.resources.detail_changes_proxy
import com.calvovex.client.resources.detail_changes_recent
import com.calvovex.client.resources.detail_changes_tunnel
import com.calvovex.client.resources.detail_check
import com.calvovex.client.resources.detail_check_sub_proxy
import com.calvovex.client.resources.detail_check_sub_tunnel
import com.calvovex.client.resources.detail_conn
import com.calvovex.client.resources.detail_conn_sync
import com.calvovex.client.resources.detail_connect
import com.calvovex.client.resources.detail_connecting
import com.calvovex.client.resources.detail_copy_ip
import com.calvovex.client.resources.detail_daily_limit
import com.calvovex.client.resources.detail_disconnect
import com.calvovex.client.resources.detail_expires
import com.calvovex.client.resources.detail_expiry
import com.calvovex.client.resources.detail_export
import com.calvovex.client.resources.detail_export_sub
import com.calvovex.client.resources.detail_host_port
import com.calvovex.client.resources.detail_ip_copied
import com.calvovex.client.resources.detail_load_failed
import com.calvovex.client.resources.detail_manage_web
import com.calvovex.client.resources.detail_month_used
import com.calvovex.client.resources.detail_more
import com.calvovex.client.resources.detail_of_limit
import com.calvovex.client.resources.detail_off
import com.calvovex.client.resources.detail_on
import com.calvovex.client.resources.detail_percent
import com.calvovex.client.resources.detail_protocol
import com.calvovex.client.resources.detail_protocol_value
import com.calvovex.client.resources.detail_public
import com.calvovex.client.resources.detail_refresh
import com.calvovex.client.resources.detail_remaining
import com.calvovex.client.resources.detail_site
import com.calvovex.client.resources.detail_switch
import com.calvovex.client.resources.detail_ticket
import com.calvovex.client.resources.detail_ticket_sub
import com.calvovex.client.resources.detail_today
import com.calvovex.client.resources.detail_traffic
import com.calvovex.client.resources.detail_traffic_and_expiry
import com.calvovex.client.resources.detail_whitelist
import com.calvovex.client.resources.sep_dot
import com.calvovex.client.resources.service_no
import com.calvovex.client.resources.services_retry
import kotlin.math.roundToInt
import org.jetbrains.compose.resources.stringResource

// Loads a service's details, tracks its connection state and builds the actions the detail screen calls.
@Composable
fun ServiceDetailRouteScreen(serviceId: String) {
    val graph = LocalAppGraph.current
    val nav = LocalAppNav.current
    val linkHandler = LocalUriHandler.current

    // Both values use plain remember, so they survive recomposition but are reset whenever this
    // composable leaves and re-enters composition.
    var detail by remember { mutableStateOf<ServiceDetail?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // The reload counter is only a key for the LaunchedEffect below: refresh() increments it, and
    // that cancels and restarts the fetch even though serviceId is unchanged.
    var reload by remember { mutableIntStateOf(0) }
    val engineState by graph.connection.state.collectAsStateWithLifecycle()
    // The string is resolved here because stringResource is composable, while copyIp runs later in
    // a click handler outside composition.
    val copiedMessage = stringResource(Res.string.detail_ip_copied)

    // A change in either key cancels any fetch still running and starts a new one. On success the
    // error is cleared. On ApiException only the error is set and the previous detail is kept, so
    // a failed refresh after a good load still shows the old body.
    LaunchedEffect(serviceId, reload) {
        try { detail = graph.api.service(serviceId.toLong()); error = null } catch (e: ApiException) { error = e.message }
    }

    // Only a connection to this service counts as connecting or connected here.
    val target = ConnectTarget.Service(serviceId)
    // The engine is shared across services. For example, if it is Connected to
    // ConnectTarget.Service("7") while this screen shows "9", the target comparison fails and the
    // screen treats itself as Idle; every other engine state is also Idle.
    val conn = when (val st = engineState) {
        is EngineState.Connected -> if (st.target == target) DetailConn.Connected else DetailConn.Idle
        is EngineState.Connecting -> if (st.target == target) DetailConn.Connecting else DetailConn.Idle
        else -> DetailConn.Idle
    }

    // The object is keyed on serviceId, so recompositions get the same instance. That keeps the
    // remember(actions) lambdas further down stable, and it means the captured nav, graph, link
    // handler and copied message come from the composition that created it.
    val actions = remember(serviceId) {
        object : DetailActions {
            override fun back() = nav.back()
            // Straight to the host's clipboard (rememberCopy reads LocalPlatformHost, which only the app shell provides).
            override fun copyIp(ip: String) { graph.host.clipboard.copy(ip, false); nav.snack(copiedMessage) }
            /**
             * The connection is started first, then the user is sent to the Services tab; the
             * engine state flow drives whatever this screen shows afterwards.
             */
            override fun connect() { graph.connection.connect(target); nav.switchTab(MainTab.Services) }
            override fun disconnect() = graph.connection.disconnect()
            override fun export() = nav.navigate(ExportRoute(serviceId))
            override fun check() = nav.navigate(CheckRoute(serviceId))
            override fun ticket() = nav.navigate(TicketNewRoute(serviceId))
            override fun addRelay() {
                // newChainRoute can return null, and then the call ends without navigating.
                val route = graph.configFeature.newChainRoute(serviceId) ?: return
                nav.navigate(route)
            }
            /**
             * A null url falls back to the app's "website" site link. runCatching swallows any
             * failure from openUri, so a link that cannot be opened does nothing.
             */
            override fun openWeb(url: String?) { runCatching { linkHandler.openUri(url ?: graph.siteLink("website")) } }
            /**
             * Writing through the delegated state property triggers recomposition, and the new
             * counter value restarts the fetch effect.
             */
            override fun refresh() { reload = reload + 1 }
        }
    }

    ServiceDetailScreen(d = detail, error = error, conn = conn, actions = actions)
}

/**
 * Stateless screen: it renders whatever detail, error and connection state it is given and sends
 * every interaction through actions. While d is null the title is empty and the subtitle is
 * absent.
 */
@Composable
fun ServiceDetailScreen(d: ServiceDetail?, error: String?, conn: DetailConn, actions: DetailActions) {
    val c = Nm.colors
    // rememberSaveable keeps the open or closed menu across configuration changes. It is passed
    // down as a MutableState so the menu items can close it themselves.
    val menu = rememberSaveable { mutableStateOf(false) }
    NmPage(
        title = d?.productLabel ?: "",
        subtitle = d?.let { stringResource(Res.string.service_no, it.id.toString()) },
        onBack = actions::back,
        trailing = { serviceDetailActions(d, menu, c, actions) },
    ) {
        serviceDetailContent(d, error, conn, actions, c)
    }
}

// Overflow button and its dropdown menu, shown once the detail is loaded.
@Composable
private fun RowScope.serviceDetailActions(
    d: ServiceDetail?,
    menu: MutableState<Boolean>,
    c: NmColors,
    actions: DetailActions,
) {
    // The overflow menu only exists once a detail is loaded, because the manage-web item needs
    // d.whitelist.manageUrl.
    if (d != null) {
        Box {
            IconButton(
                icon = NmIcon.More,
                onClick = { menu.value = true },
                tint = c.ink,
                contentDescription = stringResource(Res.string.detail_more),
            )
            // The DropdownMenu is anchored to the enclosing Box, so it opens at the overflow icon;
            // tapping outside it sets the flag back to false.
            DropdownMenu(
                expanded = menu.value,
                onDismissRequest = { menu.value = false },
                shape = RoundedCornerShape(12.dp),
                containerColor = c.card,
            ) {
                DropdownMenuItem(text = { ManageWebMenuLabel(c) }, onClick = { openManageWebFromMenu(actions, d, menu) })
                DropdownMenuItem(text = { RefreshMenuLabel(c) }, onClick = { refreshFromMenu(actions, menu) })
            }
        }
    }
}

@Composable
private fun ManageWebMenuLabel(c: NmColors) =
    Text(stringResource(Res.string.detail_manage_web), color = c.ink, style = NmType.body)

/**
 * The menu flag is cleared before the action runs, so the menu is already closed when the browser
 * opens. A null manageUrl is handled by openWeb's site-link fallback.
 */
private fun openManageWebFromMenu(actions: DetailActions, d: ServiceDetail, menu: MutableState<Boolean>) {
    menu.value = false
    actions.openWeb(d.whitelist.manageUrl)
}

@Composable
private fun RefreshMenuLabel(c: NmColors) =
    Text(stringResource(Res.string.detail_refresh), color = c.ink, style = NmType.body)

/**
 * As with manage-web, the menu closes first, then the reload counter is bumped through refresh().
 */
private fun refreshFromMenu(actions: DetailActions, menu: MutableState<Boolean>) {
    menu.value = false
    actions.refresh()
}

// Content shown under the page header: an error card, a loading spinner, or the detail body.
@Composable
internal fun ColumnScope.serviceDetailContent(
    d: ServiceDetail?,
    error: String?,
    conn: DetailConn,
    actions: DetailActions,
    c: NmColors,
) {
    // Order matters: the error card only wins when no detail has ever loaded. A null detail with
    // no error means the first fetch is still running, so the spinner shows. Any loaded detail
    // shows the body even if a later refresh failed.
    when {
        d == null && error != null -> NmCard {
            Column(
                Modifier.fillMaxWidth().padding(20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(stringResource(Res.string.detail_load_failed), style = NmType.rowBold, color = c.ink)
                Text(
                    error, style = NmType.note, color = c.muted,
                    modifier = Modifier.padding(top = 6.dp), textAlign = TextAlign.Center,
                )
                // Retry reuses refresh, so it bumps the same reload counter as the overflow menu.
                NmButton(
                    text = stringResource(Res.string.services_retry), onClick = actions::refresh,
                    style = BtnStyle.Ghost, modifier = Modifier.padding(top = 14.dp),
                )
            }
        }
        d == null -> Box(Modifier.fillMaxWidth().padding(top = 60.dp), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(Modifier.size(24.dp), color = c.navy, strokeWidth = 2.5.dp)
        }
        else -> DetailBody(d, conn, actions)
    }
}

@Composable
private fun ColumnScope.DetailBody(
    d: ServiceDetail,
    conn: DetailConn,
    actions: DetailActions,
) {
    val c = Nm.colors
    // Only the Optimized product type counts as a tunnel. That flag selects the connection cells,
    // the recent-changes title and the connectivity-check subtitle.
    val tunnel = d.productType == ProductType.Optimized
    // associateBy keeps the last note for a repeated key. The full list in d.notes is still used
    // for the leftover notes at the bottom.
    val notes = d.notes.associateBy { it.key }
    // note keys shown in dedicated places; all other notes are listed at the bottom
    val placed = setOf(
        "same_as_export",
        "maintained",
        "separate_entries",
        "manage_on_web",
        "region_hint",
        "expiry_warning",
        "unencrypted",
    )

    Column {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Pill(d.statusLabel, statusTone(d.status))
            Text(d.detailSubtitle, style = NmType.small, color = c.muted, maxLines = 1)
        }

        // exit address, with an optional note beneath
        val ip = d.exit?.ips?.firstOrNull() ?: d.exitIp
        Row(
            modifier = Modifier.padding(top = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(ip, style = nmText(22f, FontWeight.Bold), color = c.ink)
            // The copy lambda is remembered per actions and ip, so the clickable gets the same
            // instance until the address changes.
            val copyIp = remember(actions, ip) { { actions.copyIp(ip) } }
            Box(
                modifier = Modifier.size(30.dp).clip(RoundedCornerShape(8.dp)).background(c.card)
                    .border(1.dp, c.line, RoundedCornerShape(8.dp)).clickable(onClick = copyIp),
                contentAlignment = Alignment.Center,
            ) {
                NmIconView(
                    NmIcon.Copy,
                    size = 15.dp,
                    tint = c.muted,
                    contentDescription = stringResource(Res.string.detail_copy_ip),
                )
            }
        }
        d.exit?.note?.let { Text(it, style = NmType.small, color = c.muted, modifier = Modifier.padding(top = 2.dp)) }

        // connection control
        when (conn) {
            // While connecting, the button shows a loading state and its click handler is empty,
            // so repeated taps do nothing.
            DetailConn.Connecting -> NmButton(
                stringResource(Res.string.detail_connecting),
                {},
                Modifier.padding(top = 18.dp),
                icon = NmIcon.Power,
                block = true,
                loading = true,
            )
            DetailConn.Connected -> {
                val disconnect = remember(actions) { actions::disconnect }
                NmButton(
                    stringResource(Res.string.detail_disconnect),
                    disconnect,
                    Modifier.padding(top = 18.dp),
                    BtnStyle.Ghost,
                    NmIcon.Power,
                    block = true,
                )
            }
            DetailConn.Idle -> {
                val connect = remember(actions) { actions::connect }
                // Connect is disabled for services the detail marks as not connectable; the
                // caption below then explains why, in the warning colour.
                NmButton(
                    stringResource(Res.string.detail_connect),
                    connect,
                    Modifier.padding(top = 18.dp),
                    icon = NmIcon.Power,
                    block = true,
                    enabled = d.connectable,
                )
            }
        }
        // For a service that is not connectable, the present values of statusNote and
        // resumeDisplay are joined with " · ". With only statusNote present, the caption is that
        // note alone. With both null, the joined string is empty and ifEmpty falls back to the app
        // route label. Connectable services show the route note, or the label when there is no
        // note.
        val cap = when {
            !d.connectable ->
                listOfNotNull(d.statusNote, d.resumeDisplay).joinToString(" · ").ifEmpty { d.appRoute.label }
            tunnel -> d.appRoute.note ?: d.appRoute.label
            else -> d.appRoute.note ?: d.appRoute.label
        }
        Text(
            cap,
            style = NmType.small,
            color = if (d.connectable) c.muted else c.warn,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
        )
    }

    // connection mode
    Column(modifier = Modifier.padding(top = 28.dp)) {
        SectionHeader(stringResource(Res.string.detail_conn), trailing = stringResource(Res.string.detail_conn_sync))
        // The card content comes from ConnectionSection, which also places the same_as_export,
        // maintained and unencrypted notes.
        NmCard { ConnectionSection(d, tunnel, notes, c) }
        // The separate_entries note is shown as an info banner under the card rather than inside
        // it.
        notes["separate_entries"]?.let { n -> Banner(Tone.Info, null, n.text, Modifier.padding(top = 12.dp)) }
    }

    // recent changes
    if (d.recentChanges.isNotEmpty()) {
        // The section only appears when there is at least one change. The header's trailing text
        // gets the change count as its format argument.
        Column(modifier = Modifier.padding(top = 28.dp)) {
            SectionHeader(
                stringResource(
                    if (tunnel) Res.string.detail_changes_tunnel
                    else Res.string.detail_changes_proxy,
                ),
                trailing = stringResource(Res.string.detail_changes_recent, d.recentChanges.size),
            )
            NmCard {
                RecentChangesSection(d)
            }
        }
    }

    // traffic and expiry
    val t = d.traffic
    // The manage_on_web note supplies the text for the clickable web row at the bottom of the
    // expiry or usage card.
    val web = notes["manage_on_web"]
    // Prepaid traffic gets two separate cards, one for traffic and one for expiry. Every other
    // mode combines usage, daily figures and expiry into one card.
    if (t.mode == TrafficMode.Prepaid) {
        Column(modifier = Modifier.padding(top = 28.dp)) {
            SectionHeader(stringResource(Res.string.detail_traffic), trailing = t.periodNote)
            NmCard { DetailBodyContent(t, c, this) }
        }
        Column(modifier = Modifier.padding(top = 28.dp)) {
            SectionHeader(stringResource(Res.string.detail_expiry))
            NmCard { ExpiryContent(d, notes, web, c, actions) }
        }
    } else {
        Column(modifier = Modifier.padding(top = 28.dp)) {
            SectionHeader(stringResource(Res.string.detail_traffic_and_expiry), trailing = t.periodNote)
            NmCard { UsageContent(t, d, notes, web, c, actions) }
        }
    }

    // fine print
    Column(modifier = Modifier.padding(top = 28.dp)) {
        // The card of export, check and ticket rows comes first; the region hint and any leftover
        // notes follow under it.
        NmCard { detailBodyCardContent(d, actions, tunnel) }
        notes["region_hint"]?.let { n ->
            val link = stringResource(Res.string.detail_add_relay)
            // Only the AddRelay action appends the styled link text, and only then is the row made
            // clickable. Any other action shows the note text plain and not tappable.
            val text = if (n.action == ServiceNoteAction.AddRelay) buildAnnotatedString {
                append(n.text); append(" ")
                withStyle(SpanStyle(color = c.navy, fontWeight = FontWeight.SemiBold)) { append(link) }
            } else AnnotatedString(n.text)
            NoteRow(
                text,
                Modifier.padding(start = 2.dp, top = 14.dp, end = 2.dp)
                    .then(
                        if (n.action == ServiceNoteAction.AddRelay) {
                            val addRelay = remember(actions) { actions::addRelay }
                            Modifier.handCursor().clickable(onClick = addRelay)
                        } else {
                            Modifier
                        },
                    ),
            )
        }
        // Notes whose key is in placed have already been shown elsewhere or are left out here.
        // Everything else is listed in the order of d.notes, duplicates included.
        d.notes.filter { it.key !in placed }.forEach {
            NoteRow(it.text, Modifier.padding(start = 2.dp, top = 10.dp, end = 2.dp))
        }
    }
}

/**
 * Clickable row that opens the management site. divider and top let the caller join it to a
 * warning note above it or separate it with a rule.
 */
@Composable
private fun WebRow(text: String, top: Dp, divider: Boolean, onClick: () -> Unit) {
    val c = Nm.colors
    // 관리 사이트 강조(navy+semibold) — text 에서 indexOf 로 강조구간만 매칭, 미매칭 시 평문.
    val site = stringResource(Res.string.detail_site)
    if (divider) RowDivider()
    Row(
        modifier = Modifier.fillMaxWidth().handCursor().clickable(onClick = onClick).padding(
            start = 16.dp,
            top = top,
            end = 16.dp,
            bottom = 14.dp
        ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        NmIconView(NmIcon.Ext, size = 15.dp, tint = c.navy)
        Text(buildAnnotatedString {
            // Only the first occurrence of the site string is styled. For example, with text "Open
            // X now" and site "X", i is 5: "Open " is appended plain, "X" styled and " now" plain.
            val i = text.indexOf(site)
            if (i < 0) {
                append(text)
            } else {
                append(text.substring(0, i))
                withStyle(SpanStyle(color = c.navy, fontWeight = FontWeight.SemiBold)) { append(site) }
                append(text.substring(i + site.length))
            }
        }, color = c.muted, style = NmType.small)
    }
}

/** 서비스 상태 → 톤. 모든 ServiceStatus 를 명시해 새 값 누락 시 when 컴파일 오류로 컴파일 타임 강제. */
fun statusTone(s: ServiceStatus): Tone = when (s) {
    ServiceStatus.Active -> Tone.Ok
    ServiceStatus.Paused, ServiceStatus.Provisioning -> Tone.Warn
    ServiceStatus.Expired, ServiceStatus.Restricted -> Tone.Bad
    ServiceStatus.Unknown -> Tone.Idle
}

@Composable
private fun expiryCells(d: ServiceDetail): List<Cell> {
    // 만료/자동갱신 행 — 만료 상태면 warn, 자동갱신이 켜져 있으면 ok, 아니면 normal.
    // 만료 라벨 — 전체 표시가 없으면 짧은 표시를 쓴다.
    val expiresText = d.expiresFullDisplay ?: d.expiresDisplay
    // The expires cell always comes first and auto-renew second; UsageContent relies on this when
    // it appends these cells after the day cells.
    return listOf(
        Cell(
            key = stringResource(Res.string.detail_expires),
            value = expiresText,
            tone = if (d.status == ServiceStatus.Expired) CellTone.Warn else CellTone.Normal,
        ),
        Cell(
            key = stringResource(Res.string.detail_auto_renew),
            value = stringResource(if (d.autoRenew) Res.string.detail_on else Res.string.detail_off),
            tone = if (d.autoRenew) CellTone.Ok else CellTone.Normal,
        ),
    )
}

// 변경 내역 개별 행 — 요약 한 줄과 메타 한 줄(변경 시각 · 기기 라벨 · 효과 라벨).
// changedDisplay는 그대로 표시한다. appliedOnThisDevice가 false면 warn 톤.
@Composable
private fun ChangeRow(ch: ProfileChange) {
    val c = Nm.colors
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp)) {
        // 1. 변경 내용 요약 — UpdateText로 문구를 만들고 기본값은 change_default
        Text(
            UpdateText.change(ch.summary, stringResource(Res.string.change_default)),
            style = NmType.bodySemi, color = c.ink,
        )
        // 2. 메타 한 줄: 변경 시각 · 기기 라벨 · 효과 라벨
        val sep = stringResource(Res.string.sep_dot)
        // Each optional part is preceded by the separator, so a missing actor or effect leaves no
        // stray dot. For example, with only an effect label the line reads as the time, the
        // separator and then the effect.
        val line = buildAnnotatedString {
            // #1 변경 시각 — 그대로 표시
            append(ch.changedDisplay)
            // #2 기기 라벨 — 사용자가 바꿨으면 text 색, 아니면 navy 색
            ch.actorLabel?.let { actorLabel ->
                append(sep); withStyle(SpanStyle(color = if (ch.actor == ChangeActor.User) c.text else c.navy, fontWeight = FontWeight.SemiBold)) { append(actorLabel) }
            }
            // #3 효과 라벨 — null이면 생략
            ch.effectLabel?.let { effectLabel -> append(sep); append(effectLabel) }
        }
        Text(
            text = line,
            style = NmType.small,
            // warn 톤: 이 기기에 아직 반영되지 않은 변경
            color = when (ch.appliedOnThisDevice) {
                // Only a value of false turns the line to the warning colour; every other value
                // stays muted.
                false -> c.warn
                else -> c.muted
            },
            modifier = Modifier.padding(top = 1.dp),
        )
    }
}

// Connection details card: a cell grid (route details for tunnels, protocol and
// address otherwise) followed by any applicable notes.
@Composable
private fun ColumnScope.ConnectionSection(d: ServiceDetail, tunnel: Boolean, notes: Map<String, ServiceNote>, c: NmColors) {
    // A null public connection removes the public cell for tunnels and both the protocol and the
    // address cells for proxies. The switch cell is always present, and the whitelist cell is
    // present for proxies.
    val pub = d.publicConnection
    // The switch cell is green-toned when the connection switch is enabled and warning-toned
    // otherwise.
    val switchCell = Cell(stringResource(Res.string.detail_switch), d.connectionSwitch.label,
        tone = if (d.connectionSwitch.enabled) CellTone.Ok else CellTone.Warn)

    val cells: List<Cell> = if (tunnel) {
        listOfNotNull(
            Cell(stringResource(Res.string.detail_app_route), d.appRoute.label, mono = true),
            pub?.let { Cell(stringResource(Res.string.detail_public), it.label, mono = true) },
            d.bandwidthLabel?.let { Cell(stringResource(Res.string.detail_bandwidth), it) },
            switchCell,
        )
    } else {
        listOfNotNull(
            pub?.let {
                Cell(stringResource(Res.string.detail_protocol),
                    stringResource(Res.string.detail_protocol_value, it.protocolLabel), mono = true)
            },
            pub?.let {
                Cell(stringResource(Res.string.detail_address),
                    stringResource(Res.string.detail_host_port, it.host, it.port), mono = true)
            },
            switchCell,
            Cell(stringResource(Res.string.detail_whitelist), d.whitelist.label),
        )
    }

    CellGrid(cells)

    // same_as_export takes precedence: when both it and maintained are present, only
    // same_as_export is shown.
    val note = notes["same_as_export"] ?: notes["maintained"]
    if (note != null) {
        RowDivider()
        NoteRow(note.text, Modifier.padding(start = 16.dp, top = 11.dp, end = 16.dp, bottom = 12.dp), NmIcon.Shield, c.navy, c.text)
    }
    val unencryptedNote = notes["unencrypted"]
    if (unencryptedNote != null) {
        RowDivider()
        NoteRow(unencryptedNote.text, Modifier.padding(start = 16.dp, top = 11.dp, end = 16.dp, bottom = 12.dp), NmIcon.Alert, c.warn, c.warn)
    }
    // A notice on the public connection is shown last, with a clock icon in the warning colour,
    // after any shield or unencrypted notes.
    pub?.notice?.let {
        RowDivider()
        NoteRow(it.text, Modifier.padding(start = 16.dp, top = 11.dp, end = 16.dp, bottom = 12.dp), NmIcon.Clock, c.warn, c.warn)
    }
}

// Recent profile changes, separated by dividers.
@Composable
private fun ColumnScope.RecentChangesSection(d: ServiceDetail) {
    // The divider goes before every row except the first, so dividers only ever sit between
    // changes.
    d.recentChanges.forEachIndexed { i, ch ->
        if (i > 0) RowDivider()
        ChangeRow(ch)
    }
}

// Body of the usage card: the used and limit figures, the meter, the remaining and percent line,
// and the optional rule note.
@Composable
private fun DetailBodyContent(
    traffic: Traffic,
    colors: NmColors,
    nmCard: ColumnScope,
) {
                // Used and limit figures are aligned by baseline so the large used value and the
                // small "of limit" text share one text line.
                Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp)) {
                    Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text(traffic.usedDisplay ?: "",
                            modifier = Modifier.alignByBaseline(),
                            color = colors.ink,
                            style = nmText(20f, FontWeight.Bold))
                        traffic.limitDisplay?.let {
                            Text(
                                stringResource(Res.string.detail_of_limit, it),
                                modifier = Modifier.alignByBaseline(),
                                style = NmType.small,
                                color = colors.muted,
                            )
                        }
                    }
                    // A missing percent counts as 0. The meter gets a fraction, for example 37.5
                    // becomes 0.375. It warns once an alert threshold exists and the percent
                    // reaches it: with an alert at 80, a percent of 85 warns and 79 does not.
                    val pct = traffic.percent ?: 0.0
                    Meter(
                        fraction = (pct / 100).toFloat(),
                        modifier = Modifier.padding(top = 10.dp),
                        warn = traffic.alertPercent != null && pct >= traffic.alertPercent!!,
                    )
                    Row(Modifier.fillMaxWidth().padding(top = 6.dp), verticalAlignment = Alignment.Top) {
                        // With no remaining value the left text is empty, but it still takes the
                        // weighted space, which keeps the percent at the right edge.
                        Text(traffic.remainingDisplay?.let { stringResource(Res.string.detail_remaining, it) } ?: "",
                            style = NmType.small, color = colors.muted,
                            modifier = Modifier.weight(1f))
                        // The percent label is rounded with roundToInt, so 37.5 shows as 38 and
                        // 37.4 as 37.
                        Text(
                            stringResource(Res.string.detail_percent, pct.roundToInt()),
                            style = NmType.small, color = colors.muted,
                        )
                    }
                }
                // The rule note is placed outside the padded column and after a divider, so it
                // spans the card like the other note rows.
                traffic.ruleNote?.let {
                    RowDivider()
                    NoteRow(it, Modifier.padding(start = 16.dp, top = 11.dp, end = 16.dp, bottom = 12.dp))
                }
}

// ---------------------------------------------------------------- Expiry ----

@Composable
private fun ColumnScope.ExpiryContent(
    d: ServiceDetail,
    notes: Map<String, ServiceNote>,
    web: ServiceNote?,
    c: NmColors,
    actions: DetailActions,
) {
    // The grid shows the expiry and auto-renew cells built by expiryCells.
    CellGrid(expiryCells(d))
    notes["expiry_warning"]?.let {
        RowDivider()
        NoteRow(it.text, Modifier.padding(start = 16.dp, top = 14.dp, end = 16.dp), NmIcon.Alert, c.warn, c.warn)
    }
    // When an expiry warning is present, its note has no bottom padding, and the web row skips its
    // divider and uses a 10dp top, so both read as one block. Without a warning it gets a divider
    // and a 14dp top. The click passes null, so openWeb opens the site link.
    web?.let {
        WebRow(it.text, if (notes["expiry_warning"] != null) 10.dp else 14.dp,
            divider = notes["expiry_warning"] == null,
            onClick = remember(actions) { { actions.openWeb(null) } })
    }
}

// ---------------------------------------------------------------- Usage ----

@Composable
private fun ColumnScope.UsageContent(
    t: Traffic,
    d: ServiceDetail,
    notes: Map<String, ServiceNote>,
    web: ServiceNote?,
    c: NmColors,
    actions: DetailActions,
) {
    // Used is shown large, with the limit inside the month-used text. A missing limit is passed to
    // the format as an empty string.
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Bottom,
    ) {
        Text(t.usedDisplay ?: "", Modifier.alignByBaseline(),
            color = c.ink, style = nmText(20f, FontWeight.Bold))
        Text(stringResource(Res.string.detail_month_used, t.limitDisplay ?: ""),
            Modifier.alignByBaseline(), color = c.muted, style = NmType.small)
    }
    // Today and daily-limit cells appear only when the traffic data has them.
    val dayCells = listOfNotNull(
        t.todayDisplay?.let { Cell(stringResource(Res.string.detail_today), it) },
        t.dailyLimitDisplay?.let {
            // The daily-limit cell turns to warning only when dailyExhausted is true; false and
            // null both stay normal.
            Cell(stringResource(Res.string.detail_daily_limit), it,
                tone = if (t.dailyExhausted == true) CellTone.Warn else CellTone.Normal)
        },
    )
    // Day cells come first, then the expires and auto-renew cells; topBorder separates the grid
    // from the usage row above.
    CellGrid(dayCells + expiryCells(d), topBorder = true)

    // Rule note from the traffic data.
    t.ruleNote?.let {
        RowDivider(); NoteRow(it, Modifier.padding(start = 16.dp, top = 11.dp, end = 16.dp, bottom = 12.dp))
    }
    notes["expiry_warning"]?.let {
        RowDivider()
        NoteRow(it.text, Modifier.padding(start = 16.dp, top = 11.dp, end = 16.dp, bottom = 12.dp), NmIcon.Alert, c.warn, c.warn)
    }
    web?.let {
        // Unlike the expiry card, this web row always has a divider and opens the service's
        // whitelist management URL, which openWeb replaces with the site link when it is null.
        WebRow(it.text, 14.dp, divider = true,
            onClick = remember(actions, d) { { actions.openWeb(d.whitelist.manageUrl) } })
    }
}

/**
 * 服务详情卡片内容：导出、检测连通、填问题单。
 */
@Composable
private fun ColumnScope.detailBodyCardContent(
    d: ServiceDetail,
    actions: DetailActions,
    tunnel: Boolean,
) {
    // Export is offered only with a public connection and a usable status.
    val exportable = d.publicConnection != null &&
        d.status !in setOf(ServiceStatus.Expired, ServiceStatus.Provisioning, ServiceStatus.Restricted)
    // The export row and its trailing divider appear together, so hiding export leaves the check
    // row first with no leading divider.
    if (exportable) {
        ListRow(
            title = stringResource(Res.string.detail_export),
            subtitle = stringResource(Res.string.detail_export_sub),
            icon = NmIcon.Qr,
            chevron = true,
            onClick = actions::export,
        )
        RowDivider()
    }
    // 检测连通：隧道与代理两套说明文字，由 tunnel 切换。
    ListRow(
        title = stringResource(Res.string.detail_check),
        subtitle = stringResource(if (tunnel) Res.string.detail_check_sub_tunnel else Res.string.detail_check_sub_proxy),
        icon = NmIcon.Pulse,
        chevron = true,
        onClick = actions::check,
    )
    // The check and ticket rows are always shown, whatever the status or connection.
    RowDivider()
    // 填问题单
    ListRow(
        title = stringResource(Res.string.detail_ticket),
        subtitle = stringResource(Res.string.detail_ticket_sub),
        icon = NmIcon.Msg,
        chevron = true,
        onClick = actions::ticket,
    )
}
