/*
 * Builds a demo-mode console that reads the app graph's demo settings, diagnostic queue counts,
 * uploader status and mock-received record count, and writes the user's choices back. Each radio
 * group and switch turns a tap into graph.demo.update with a copy of the current state that
 * changes one field. The screen then redraws from the collected flows and keeps no copy of those
 * settings itself. Two rows fire one-shot triggers through graph.demo.fire and show a snackbar,
 * and the reset button calls graph.demo.reset. The only local state is the crash-dialog flag, and
 * confirming that dialog throws on purpose.
 */
package com.calvovex.client.feature.demo

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource

import com.calvovex.client.LocalAppGraph
import com.calvovex.client.core.nav.LocalAppNav
import com.calvovex.client.core.ui.components.BtnStyle
import com.calvovex.client.core.ui.components.ListRow
import com.calvovex.client.core.ui.components.NmCard
import com.calvovex.client.core.ui.components.NmPage
import com.calvovex.client.core.ui.components.NoteRow
import com.calvovex.client.core.ui.components.RowDivider
import com.calvovex.client.core.ui.components.SectionHeader
import com.calvovex.client.core.ui.components.NmButton
import com.calvovex.client.core.ui.components.NmConfirmDialog
import com.calvovex.client.core.ui.components.NmRadio
import com.calvovex.client.core.ui.components.NmSwitch
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.core.util.Time
import com.calvovex.client.resources.*

/**
 * 【仅演示】演示模式控制台。
 * 全用共通件 · 单选行 = 选「临时行为」。
 */
@Composable
fun DemoRouteScreen() {
    val graph = LocalAppGraph.current
    val nav = LocalAppNav.current
    // sc is the whole demo state; every control below derives its checked or selected value from
    // it, so a control changes only after graph.demo publishes the updated state.
    val sc by graph.demo.state.collectAsStateWithLifecycle()
    val counts by graph.diagQueue.counts.collectAsStateWithLifecycle()
    val status by graph.uploader.status.collectAsStateWithLifecycle()
    val received by graph.mockDiag.recordsReceived.collectAsStateWithLifecycle()
    // rememberSaveable keeps the dialog flag across configuration changes, so an open crash dialog
    // stays open after rotation.
    var crash by rememberSaveable { mutableStateOf(false) }
    // Compose Res 取串必须在 composable 还原成 String 再传进非 composable lambda（闭包取不了挂起资源）。
    val changeFired = stringResource(Res.string.demo_change_fired)
    val staffFired = stringResource(Res.string.demo_staff_fired)
    val resetDone = stringResource(Res.string.demo_reset_done)
    // Colors are read once here and reused for the diagnostics text below.
    val c = Nm.colors

    NmPage(title = stringResource(Res.string.demo_title), onBack = { nav.back() }) {
        NoteRow(
            stringResource(Res.string.demo_sub),
            modifier = Modifier.padding(start = 2.dp, end = 2.dp, bottom = 20.dp),
        )

        // The index links the option list to the enum both ways, so options must follow the order
        // of DemoAccount.entries. If sc.account is the second entry, indexOf gives 1 and row 1
        // shows checked; tapping row 2 writes entries[2]. A value not in entries gives -1 and no
        // row is checked.
        Choice(
            title = stringResource(Res.string.demo_account),
            options = listOf(Res.string.demo_account_normal, Res.string.demo_account_empty, Res.string.demo_account_expired),
            selected = com.calvovex.client.core.demo.DemoAccount.entries.indexOf(sc.account),
        ) { i -> graph.demo.update { it.copy(account = com.calvovex.client.core.demo.DemoAccount.entries[i]) } }

        Section(stringResource(Res.string.demo_login)) {
            NmCard {
                ToggleRow(stringResource(Res.string.demo_two_factor), sc.twoFactor) { v ->
                    graph.demo.update { it.copy(twoFactor = v) }
                }
            }
        }

        Section(stringResource(Res.string.demo_update_section)) {
            NmCard {
                ToggleRow(stringResource(Res.string.demo_update), sc.update) { v ->
                    graph.demo.update { it.copy(update = v) }
                }
            }
        }

        // The slow-network switch sits inside the same card after the three connect options, but
        // it writes its own slowNetwork field and does not depend on which option is picked.
        Choice(
            title = stringResource(Res.string.demo_connect),
            options = listOf(Res.string.demo_connect_first, Res.string.demo_connect_fallback, Res.string.demo_connect_blocked),
            selected = com.calvovex.client.core.demo.DemoConnect.entries.indexOf(sc.connect),
            extra = {
                RowDivider()
                ToggleRow(stringResource(Res.string.demo_slow), sc.slowNetwork) { v ->
                    graph.demo.update { it.copy(slowNetwork = v) }
                }
            },
        ) { i -> graph.demo.update { it.copy(connect = com.calvovex.client.core.demo.DemoConnect.entries[i]) } }

        // The radio choice only stores remoteChange; the extra row fires a RemoteChange trigger
        // immediately, whichever mode is selected.
        Choice(
            title = stringResource(Res.string.demo_change),
            options = listOf(Res.string.demo_change_auto, Res.string.demo_change_tap),
            selected = com.calvovex.client.core.demo.DemoRemoteChange.entries.indexOf(sc.remoteChange),
            extra = {
                RowDivider()
                ListRow(
                    title = stringResource(Res.string.demo_change_now),
                    icon = NmIcon.Refresh,
                    chevron = true,
                    onClick = {
                        graph.demo.fire(com.calvovex.client.core.demo.DemoTrigger.RemoteChange)
                        nav.snack(changeFired)
                    },
                )
            },
        ) { i -> graph.demo.update { it.copy(remoteChange = com.calvovex.client.core.demo.DemoRemoteChange.entries[i]) } }

        // Same pattern as above: the radio choice sets tickets, and the extra row fires a
        // StaffReply event and confirms it with the pre-resolved snackbar text.
        Choice(
            title = stringResource(Res.string.demo_tickets),
            options = listOf(Res.string.demo_tickets_mixed, Res.string.demo_tickets_empty),
            selected = com.calvovex.client.core.demo.DemoTickets.entries.indexOf(sc.tickets),
            extra = {
                RowDivider()
                ListRow(
                    title = stringResource(Res.string.demo_staff_reply),
                    icon = NmIcon.Msg,
                    chevron = true,
                    onClick = {
                        graph.demo.fire(com.calvovex.client.core.demo.DemoTrigger.StaffReply)
                        nav.snack(staffFired)
                    },
                )
            },
        ) { i -> graph.demo.update { it.copy(tickets = com.calvovex.client.core.demo.DemoTickets.entries[i]) } }

        Section(stringResource(Res.string.demo_diag)) {
            NmCard {
                // Only switching off calls kick; switching on just stores the flag. The state
                // update runs before kick, so the new uploadsFail value is already in place when
                // the uploader is kicked.
                ToggleRow(stringResource(Res.string.demo_uploads_fail), sc.uploadsFail) { v ->
                    graph.demo.update { it.copy(uploadsFail = v) }
                    if (!v) graph.uploader.kick() // 关门失败 → 立刻补发刚才攒的
                }
                RowDivider()
                Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp)) {
                    // Records and crashes are added into one queued count, and reports are shown
                    // as a second number. For example, 3 records, 1 crash and 2 reports give 4 and
                    // 2.
                    Text(
                        stringResource(Res.string.demo_queue, counts.records + counts.crashes, counts.reports),
                        color = c.text,
                        style = NmType.body,
                    )
                    // Puts the uploader's own sent count next to the count the mock endpoint says
                    // it received, so a gap between the two is visible on screen.
                    Text(
                        stringResource(Res.string.demo_uploaded, status.sentRecords, received),
                        color = c.muted,
                        style = NmType.small,
                        modifier = Modifier.padding(top = 2.dp),
                    )
                    // The error and retry lines appear only while the uploader status holds a
                    // non-null value, so they disappear once a status without them arrives.
                    status.lastError?.let {
                        Text(
                            stringResource(Res.string.demo_last_error, it),
                            color = c.warn,
                            style = NmType.small,
                            modifier = Modifier.padding(top = 2.dp),
                        )
                    }
                    status.nextRetryAt?.let {
                        Text(
                            stringResource(Res.string.demo_next_retry, Time.hmMs(it)),
                            color = c.muted,
                            style = NmType.small,
                            modifier = Modifier.padding(top = 2.dp),
                        )
                    }
                }
                RowDivider()
                // Tapping only sets the flag; the throw happens later, in the dialog's confirm
                // handler.
                ListRow(
                    title = stringResource(Res.string.demo_crash),
                    subtitle = stringResource(Res.string.demo_crash_sub),
                    icon = NmIcon.Alert,
                    danger = true,
                    onClick = { crash = true },
                )
            }
        }

        // Reset changes demo state through graph.demo alone; the local crash flag and the
        // diagnostics queue are not touched here.
        NmButton(
            stringResource(Res.string.demo_reset),
            onClick = {
                graph.demo.reset()
                nav.snack(resetDone)
            },
            style = BtnStyle.Ghost,
            icon = NmIcon.Refresh,
            block = true,
            modifier = Modifier.padding(top = 28.dp),
        )
    }

    if (crash) {
        // Confirming throws from inside the click handler, so the exception is not caught on this
        // screen. Dismissing clears the flag, which removes the dialog on the next recomposition.
        NmConfirmDialog(
            title = stringResource(Res.string.demo_crash_title),
            text = stringResource(Res.string.demo_crash_text),
            confirmText = stringResource(Res.string.demo_crash_ok),
            onConfirm = { throw IllegalStateException("演示：手动触发的崩溃（测崩溃记录）") },
            onDismiss = { crash = false },
            dismissText = stringResource(Res.string.common_cancel),
            danger = true,
        )
    }
}

@Composable
private fun Section(title: String?, content: @Composable () -> Unit) {
    Column(modifier = Modifier.fillMaxWidth().padding(bottom = 28.dp)) {
        if (title != null) SectionHeader(title)
        content()
    }
}

/** 单选行组 = 选「这次调试的临时行为」。extra 放在最后一个选项之后。 */
@Composable
private fun Choice(
    title: String,
    options: List<StringResource>,
    selected: Int,
    extra: (@Composable () -> Unit)? = null,
    onPick: (Int) -> Unit,
) {
    // Selection is matched by position only; the caller maps the picked index back to its enum
    // value.
    val c = Nm.colors
    Section(title) {
        NmCard {
            options.forEachIndexed { i, label ->
                if (i > 0) RowDivider()
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onPick(i) }
                        .padding(start = 16.dp, end = 12.dp, top = 13.dp, bottom = 13.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    NmRadio(i == selected)
                    Text(stringResource(label), color = c.ink, style = NmType.row, modifier = Modifier.weight(1f))
                }
            }
            // extra draws inside the same card after the last option, so its divider and rows look
            // like part of the group.
            extra?.invoke()
        }
    }
}

@Composable
private fun ToggleRow(title: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // The switch and the row both report through onChange, and a row tap passes the inverse of
    // checked. Nothing is stored here, so the switch moves only when the caller's state changes.
    ListRow(title = title, trailing = { NmSwitch(checked, onChange) }, onClick = { onChange(!checked) })
}
