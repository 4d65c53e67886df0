package com.calvovex.client.feature.detail

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.calvovex.client.core.api.contract.ServiceDetail
import com.calvovex.client.core.api.contract.ServiceStatus
import com.calvovex.client.core.ui.components.ListRow
import com.calvovex.client.core.ui.components.RowDivider
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.detail_check
import com.calvovex.client.resources.detail_check_sub_proxy
import com.calvovex.client.resources.detail_check_sub_tunnel
import com.calvovex.client.resources.detail_export
import com.calvovex.client.resources.detail_export_sub
import com.calvovex.client.resources.detail_ticket
import com.calvovex.client.resources.detail_ticket_sub
import org.jetbrains.compose.resources.stringResource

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
    // A null public connection or an Expired, Provisioning or Restricted status drops the export
    // row, leaving two rows instead of three.
    if (exportable) {
        ListRow(
            title = stringResource(Res.string.detail_export),
            trailingSub = stringResource(Res.string.detail_export_sub),
            icon = NmIcon.Qr,
            showChev = true,
            onClick = actions::export,
        )
        // The divider stays inside this branch so a hidden export row leaves no stray divider at
        // the top; the check row then opens the card.
        RowDivider()
    }
    // 检测连通：隧道与代理两套说明文字，由 tunnel 切换。
    ListRow(
        title = stringResource(Res.string.detail_check),
        trailingSub = stringResource(if (tunnel) Res.string.detail_check_sub_tunnel else Res.string.detail_check_sub_proxy),
        icon = NmIcon.Pulse,
        showChev = true,
        onClick = actions::check,
    )
    // The ticket row is always last, so only this gap needs a divider and nothing follows the
    // ticket row.
    RowDivider()
    // 填问题单
    ListRow(
        title = stringResource(Res.string.detail_ticket),
        trailingSub = stringResource(Res.string.detail_ticket_sub),
        icon = NmIcon.Msg,
        showChev = true,
        onClick = actions::ticket,
    )
}
