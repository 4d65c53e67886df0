package com.calvovex.client.feature.tickets

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.calvovex.client.core.diag.LocalReport
import com.calvovex.client.core.model.ServiceSummary
import com.calvovex.client.core.nav.AppNav
import com.calvovex.client.core.ui.components.BottomActionBar
import com.calvovex.client.core.ui.components.ListRow
import com.calvovex.client.core.ui.components.NmButton
import com.calvovex.client.core.ui.components.RowDivider
import com.calvovex.client.core.ui.components.TextLink
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.icons.NmIconView
import com.calvovex.client.core.ui.theme.NmColors
import com.calvovex.client.core.util.Texts
import com.calvovex.client.platform.PickedImage
import com.calvovex.client.resources.Res
import org.jetbrains.compose.resources.stringResource

/** Приложить картинки: берём только до лимита (≤8), о лишних сообщаем. */
private fun onImagesPicked(
    shots: SnapshotStateList<Shot>,
    nav: AppNav,
    tooMany: String,
    picked: List<PickedImage>,
) {
    // Room can go negative if more than eight shots are already attached. For example, with 6
    // attached and 5 picked, room is 2, the snack is shown and only 2 are added.
    val room = 8 - shots.size
    if (picked.size > room) nav.snack(tooMany)
    // coerceAtLeast(0) is needed because take() throws on a negative count.
    shots.addAll(picked.take(room.coerceAtLeast(0)).map { it.toShot() })
}

/** Лист выбора услуги: список услуг и пункт «без услуги»; выбор закрывает лист. */
@Composable
private fun ColumnScope.ServiceSheetContent(
    serviceId: MutableState<String?>,
    picker: MutableState<Boolean>,
    services: State<List<ServiceSummary>?>,
    res: Texts,
) {
    // A null service list is treated as empty, so only the "no service" row is shown.
    val all = servicesOf(services).orEmpty()
    // Each divider goes before a row except the first, so none sits at the top.
    all.forEachIndexed { i, s ->
        if (i > 0) RowDivider()
        ListRow(
            title = serviceLabel(res, s.type, s.id),
            subtitle = listOf(s.exitIp, s.regionLabel).filter { it.isNotBlank() }.joinToString(" · "),
            leadingIcon = NmIcon.Route,
            onClick = {
                setServiceId(serviceId, s.id)
                setPicker(picker, false)
            },
            trailing = if (s.id == serviceIdOf(serviceId)) {
                { NmIconView(NmIcon.Check) }
            } else null,
        )
    }
    // This divider separates the services from the "no service" row and is skipped when there are
    // no services.
    if (servicesOf(services).orEmpty().isNotEmpty()) RowDivider()
    ListRow(
        title = stringResource(Res.string.ticket_no_service),
        leadingIcon = NmIcon.Msg,
        onClick = {
            setServiceId(serviceId, null)
            setPicker(picker, false)
        },
        trailing = if (serviceIdOf(serviceId) == null) {
            { NmIconView(NmIcon.Check) }
        } else null,
    )
}

/** Выбор приложенной сводки: подставляем clientId и закрываем лист. */
private fun onReportChosen(
    reportId: MutableState<String>,
    reportSheet: MutableState<Boolean>,
    r: LocalReport,
) {
    setReportId(reportId, r.clientId)
    setReportSheet(reportSheet, false)
}

@Composable
private fun BottomBar(ui: TicketNewUi, actions: TicketNewActions) {
    BottomActionBar {
        // A non-null busy text replaces the submit label and also turns on the loading state.
        NmButton(
            text = ui.busy ?: stringResource(Res.string.ticket_new_submit),
            onClick = actions::submit,
            modifier = Modifier.weight(1f),
            icon = NmIcon.Send,
            primary = true,
            loading = ui.busy != null,
        )
    }
}

@Composable
private fun ColumnScope.BannerLink(v: VerdictUi, actions: TicketNewActions, c: NmColors) {
    val label = v.actionLabel
    TextLink(
        text = label,
        onClick = { actions.openUrl(v.actionUrl) },
        modifier = Modifier.padding(top = 6.dp),
        color = c.warn,
    )
}

/** Обработчик ввода, который ничего не делает. */
private fun ignoreInput(@Suppress("UNUSED_PARAMETER") s: String) {}

@Composable
private fun DownChevron(c: NmColors) {
    NmIconView(NmIcon.Down, size = 19.dp, tint = c.muted)
}
