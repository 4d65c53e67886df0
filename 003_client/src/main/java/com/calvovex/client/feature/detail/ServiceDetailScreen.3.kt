package com.calvovex.client.feature.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.calvovex.client.core.api.contract.ProductType
import com.calvovex.client.core.api.contract.ServiceDetail
import com.calvovex.client.core.api.contract.ServiceNoteAction
import com.calvovex.client.core.api.contract.ServiceStatus
import com.calvovex.client.core.api.contract.TrafficMode
import com.calvovex.client.core.ui.components.Banner
import com.calvovex.client.core.ui.components.BtnStyle
import com.calvovex.client.core.ui.components.NmButton
import com.calvovex.client.core.ui.components.NmCard
import com.calvovex.client.core.ui.components.NoteRow
import com.calvovex.client.core.ui.components.Pill
import com.calvovex.client.core.ui.components.SectionHeader
import com.calvovex.client.core.ui.components.Tone
import com.calvovex.client.core.ui.components.handCursor
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.icons.NmIconView
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.core.ui.theme.nmText
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.detail_add_relay
import com.calvovex.client.resources.detail_changes_proxy
import com.calvovex.client.resources.detail_changes_recent
import com.calvovex.client.resources.detail_changes_tunnel
import com.calvovex.client.resources.detail_conn
import com.calvovex.client.resources.detail_conn_sync
import com.calvovex.client.resources.detail_connect
import com.calvovex.client.resources.detail_connecting
import com.calvovex.client.resources.detail_copy_ip
import com.calvovex.client.resources.detail_disconnect
import com.calvovex.client.resources.detail_expiry
import com.calvovex.client.resources.detail_traffic
import com.calvovex.client.resources.detail_traffic_and_expiry
import org.jetbrains.compose.resources.stringResource

@Composable
private fun ColumnScope.DetailBody(
    d: ServiceDetail,
    conn: DetailConn,
    actions: DetailActions,
) {
    val c = Nm.colors
    val tunnel = d.productType == ProductType.Optimized
    // associateBy keeps only the last note for a repeated key, so a duplicated placed key shows
    // just its last text in its dedicated spot.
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
            // Keyed on ip as well as actions so the click always copies the address currently
            // shown, not a stale one.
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
            // The no-op click is intentional; the button is in its loading state and must not
            // start a second connect.
            DetailConn.Connecting -> NmButton(
                stringResource(Res.string.detail_connecting),
                {},
                Modifier.padding(top = 18.dp),
                icon = NmIcon.Power,
                fullWidth = true,
                loading = true,
            )
            DetailConn.Connected -> {
                // Remembering the method reference keeps the click lambda stable across
                // recompositions while actions is unchanged.
                val disconnect = remember(actions) { actions::disconnect }
                NmButton(
                    stringResource(Res.string.detail_disconnect),
                    disconnect,
                    Modifier.padding(top = 18.dp),
                    BtnStyle.Ghost,
                    NmIcon.Power,
                    fullWidth = true,
                )
            }
            DetailConn.Idle -> {
                val connect = remember(actions) { actions::connect }
                NmButton(
                    stringResource(Res.string.detail_connect),
                    connect,
                    Modifier.padding(top = 18.dp),
                    icon = NmIcon.Power,
                    fullWidth = true,
                    enabled = d.connectable,
                )
            }
        }
        // A non-connectable service shows why instead of the route: status note and resume text
        // joined by " · " (both present gives "A · B", one gives just that one). If both are null
        // the joined string is empty and the route label is shown.
        val cap = when {
            !d.connectable ->
                listOfNotNull(d.statusNote, d.resumeDisplay).joinToString(" · ").ifEmpty { d.appRoute.label }
            tunnel -> d.appRoute.note ?: d.appRoute.label
            else -> d.appRoute.note ?: d.appRoute.label
        }
        // Warn colour pairs with the disabled Connect button, so the reason stands out.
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
        SectionHeader(stringResource(Res.string.detail_conn), subtitle = stringResource(Res.string.detail_conn_sync))
        NmCard { detailBodyCard2(d, tunnel, notes, c, this) }
        // The separate_entries note is shown as a banner under the connection card and is kept out
        // of the bottom list.
        notes["separate_entries"]?.let { n -> Banner(Tone.Info, null, n.text, Modifier.padding(top = 12.dp)) }
    }

    // recent changes
    if (d.recentChanges.isNotEmpty()) {
        Column(modifier = Modifier.padding(top = 28.dp)) {
            SectionHeader(
                stringResource(
                    if (tunnel) Res.string.detail_changes_tunnel
                    else Res.string.detail_changes_proxy,
                ),
                subtitle = stringResource(Res.string.detail_changes_recent, d.recentChanges.size),
            )
            NmCard {
                detailBodyCard3(d, this)
            }
        }
    }

    // traffic and expiry
    val t = d.traffic
    val web = notes["manage_on_web"]
    // Prepaid traffic gets separate traffic and expiry cards; every other mode shares one combined
    // card. The manage_on_web note goes to whichever expiry card is shown.
    if (t.mode == TrafficMode.Prepaid) {
        Column(modifier = Modifier.padding(top = 28.dp)) {
            SectionHeader(stringResource(Res.string.detail_traffic), subtitle = t.periodNote)
            NmCard { detailBodyCard4(t, c, this) }
        }
        Column(modifier = Modifier.padding(top = 28.dp)) {
            SectionHeader(stringResource(Res.string.detail_expiry))
            NmCard { detailBodyCard5(d, notes, web, c, actions, this) }
        }
    } else {
        Column(modifier = Modifier.padding(top = 28.dp)) {
            SectionHeader(stringResource(Res.string.detail_traffic_and_expiry), subtitle = t.periodNote)
            NmCard { detailBodyCard6(t, d, notes, web, c, actions, this) }
        }
    }

    // fine print
    Column(modifier = Modifier.padding(top = 28.dp)) {
        NmCard { detailBodyCard7(d, actions, tunnel, this) }
        notes["region_hint"]?.let { n ->
            val link = stringResource(Res.string.detail_add_relay)
            // The styled link text is appended only for the AddRelay action; other region hints
            // render as plain text.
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
        // Only notes whose key is not in placed reach this list; a key given a dedicated spot must
        // be added to placed or it will show twice. Iterating d.notes rather than the map keeps
        // every duplicate of an unplaced key.
        d.notes.filter { it.key !in placed }.forEach {
            NoteRow(it.text, Modifier.padding(start = 2.dp, top = 10.dp, end = 2.dp))
        }
    }
}

/**
 * Exhaustive over ServiceStatus, so a new status fails compilation until it is mapped. Expired,
 * Superseded and Cancelled share the neutral tone.
 */
fun statusTone(s: ServiceStatus): Tone = when (s) {
    ServiceStatus.Active -> Tone.Ok
    ServiceStatus.Standby -> Tone.Preparing
    ServiceStatus.Expiring -> Tone.Info
    ServiceStatus.Expired -> Tone.Neutral
    ServiceStatus.Exhausted -> Tone.Warn
    ServiceStatus.Superseded -> Tone.Neutral
    ServiceStatus.Cancelled -> Tone.Neutral
}
