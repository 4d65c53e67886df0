/*
 * Lists the account's signed-in devices and lets the user remove other devices. DevicesRouteScreen
 * loads the list from the API in a LaunchedEffect keyed on a reload counter, sorts it with
 * DeviceCurrentComparator, maps each Device to a DeviceRowUi through deviceRow, and passes the
 * rows to the stateless DevicesScreen. A Kick tap stores that row in kick, which shows a confirm
 * dialog. On confirm, deleteDeviceAndReload runs in the remembered coroutine scope and receives
 * the reload counter and the kick state. DevicesScreen shows a failure text, a spinner or the
 * device card depending on whether rows is null and failed is set.
 */
package com.calvovex.client.feature.me

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.calvovex.client.LocalAppGraph
import com.calvovex.client.core.api.ApiException
import com.calvovex.client.core.api.contract.Device
import com.calvovex.client.core.api.contract.Platform
import com.calvovex.client.core.nav.LocalAppNav
import com.calvovex.client.core.ui.components.BtnStyle
import com.calvovex.client.core.ui.components.ListRow
import com.calvovex.client.core.ui.components.NmButton
import com.calvovex.client.core.ui.components.NmCard
import com.calvovex.client.core.ui.components.NmConfirmDialog
import com.calvovex.client.core.ui.components.NmPage
import com.calvovex.client.core.ui.components.NoteRow
import com.calvovex.client.core.ui.components.RowDivider
import com.calvovex.client.core.ui.components.Tag
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.core.util.Time
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.common_cancel
import com.calvovex.client.resources.devices_kick
import com.calvovex.client.resources.devices_kick_text
import com.calvovex.client.resources.devices_kick_title
import com.calvovex.client.resources.devices_kicked
import com.calvovex.client.resources.devices_last
import com.calvovex.client.resources.devices_load_failed
import com.calvovex.client.resources.devices_note
import com.calvovex.client.resources.devices_this
import com.calvovex.client.resources.devices_title
import com.calvovex.client.resources.devices_where
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource

/** 登录的设备：本机排最前，别的设备可以踢下线。 */
@Composable
fun DevicesRouteScreen() {
    val graph = LocalAppGraph.current
    val nav = LocalAppNav.current
    val scope = rememberCoroutineScope()
    // 每次踢下线成功加一，列表随之重新加载。
    val reload = remember { mutableIntStateOf(0) }
    // Holds the row waiting for confirmation. A non-null value shows the dialog, and dismissing
    // sets it back to null.
    val kick = remember { mutableStateOf<DeviceRowUi?>(null) }
    // null = 还在加载。
    var devices by remember { mutableStateOf<List<Device>?>(null) }
    var failed by remember { mutableStateOf(false) }
    // Keyed on reload.intValue, so the fetch reruns each time the counter changes and is cancelled
    // if the screen leaves composition. Only ApiException is caught. A failure leaves devices at
    // its earlier value, so a failed reload after a good load still shows the old list, because
    // the failure text appears only while rows is null.
    LaunchedEffect(reload.intValue) {
        try {
            devices = graph.api.devices().sortedWith(DeviceCurrentComparator<Device>())
            // A later successful load clears the flag left by an earlier failure.
            failed = false
        } catch (e: ApiException) {
            failed = true
        }
    }
    // devices?.map keeps the loading state: a null list becomes null rows rather than an empty
    // list.
    DevicesScreen(devices?.map { deviceRow(it) }, failed, onBack = nav::back, onKick = { kick.value = it })
    kick.value?.let { d ->
        val kicked = stringResource(Res.string.devices_kicked, d.name)
        // Confirming launches the delete in the screen's scope and does not clear kick itself. The
        // dialog stays up until kick is set to null, and kick and reload are both passed to the
        // helper.
        NmConfirmDialog(
            title = stringResource(Res.string.devices_kick_title, d.name),
            text = stringResource(Res.string.devices_kick_text),
            confirmText = stringResource(Res.string.devices_kick),
            onConfirm = { scope.launch { deleteDeviceAndReload(graph, d, nav, kicked, reload, kick) } },
            onDismiss = { kick.value = null },
            dismissText = stringResource(Res.string.common_cancel),
            danger = true,
        )
    }
}

@Composable
private fun deviceRow(d: Device): DeviceRowUi {
    // 地点和 IP 有几样显示几样。
    val where = listOfNotNull(d.lastLocation, d.lastIpMasked)
    // The macOS, Windows and Linux platforms get the grid icon, and every other platform gets the
    // network icon. line1 prefers the server's lastUsedDisplay and falls back to
    // Time.full(lastUsedAt). If both location and masked IP exist, line2 is the combined
    // devices_where string; with only one, line2 is that value alone, for example just the
    // location; with neither, it is null.
    return DeviceRowUi(
        id = d.id,
        name = d.name,
        icon = if (d.platform in setOf(Platform.Macos, Platform.Windows, Platform.Linux)) NmIcon.Grid else NmIcon.Network,
        line1 = stringResource(Res.string.devices_last, d.lastUsedDisplay ?: Time.full(d.lastUsedAt)),
        line2 = if (where.size == 2) stringResource(Res.string.devices_where, where[0], where[1]) else where.firstOrNull(),
        current = d.isCurrent,
    )
}

@Composable
fun DevicesScreen(rows: List<DeviceRowUi>?, failed: Boolean, onBack: () -> Unit, onKick: (DeviceRowUi) -> Unit) {
    val c = Nm.colors
    NmPage(title = stringResource(Res.string.devices_title), onBack = onBack) {
        // The failure text shows only while rows is null. Once rows exist the card is drawn even
        // if failed is true.
        when {
            rows == null && failed -> Text(
                stringResource(Res.string.devices_load_failed),
                Modifier.fillMaxWidth().padding(top = 40.dp),
                color = c.muted, textAlign = TextAlign.Center, style = NmType.note,
            )
            rows == null -> Box(Modifier.fillMaxWidth().padding(top = 40.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(Modifier.size(24.dp), color = c.navy, strokeWidth = 2.5.dp)
            }
            else -> NmCard {
                // A divider goes before every row except the first. The subtitle joins line1 and
                // line2 with a newline, and a null line2 is dropped.
                rows.forEachIndexed { i, d ->
                    if (i > 0) RowDivider()
                    ListRow(
                        title = d.name,
                        subtitle = listOfNotNull(d.line1, d.line2).joinToString("\n"),
                        icon = d.icon,
                        // 本机只标一下，不能踢自己。
                        trailing = {
                            if (d.current) Tag(stringResource(Res.string.devices_this))
                            else NmButton(stringResource(Res.string.devices_kick), { onKick(d) }, style = BtnStyle.Ghost, small = true)
                        },
                    )
                }
            }
        }
        // This note sits outside the when, so it shows in the loading and failure states as well.
        NoteRow(stringResource(Res.string.devices_note), Modifier.padding(start = 2.dp, end = 2.dp, top = 14.dp))
    }
}
