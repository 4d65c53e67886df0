package com.calvovex.client.feature.detail

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.calvovex.client.core.api.contract.ServiceStatus
import com.calvovex.client.core.ui.components.RowDivider
import com.calvovex.client.core.ui.components.handCursor
import com.calvovex.client.core.ui.components.Tone
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.icons.NmIconView
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.detail_site
import org.jetbrains.compose.resources.stringResource

/**
 * Top padding is set by the caller, while the bottom is fixed at 14.dp.
 */
@Composable
private fun WebRow(text: String, top: Dp, divider: Boolean, onClick: () -> Unit) {
    val c = Nm.colors
    // 관리 사이트 강조(navy+semibold) — text 에서 indexOf 로 강조구간만 매칭, 미매칭 시 평문.
    val site = stringResource(Res.string.detail_site)
    // The divider sits above the row and outside its clickable area, so it does not react to taps.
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
            // Only the first occurrence of the site label is highlighted; later repeats stay muted
            // like the rest of the text.
            val i = text.indexOf(site)
            if (i < 0) {
                append(text)
            } else {
                append(text.substring(0, i))
                withStyle(SpanStyle(color = c.navy, fontWeight = FontWeight.SemiBold)) { append(site) }
                // Appends whatever follows the highlighted label; when the label ends the text,
                // this adds nothing.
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
