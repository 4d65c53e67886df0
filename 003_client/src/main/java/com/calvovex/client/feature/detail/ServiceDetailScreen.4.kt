package com.calvovex.client.feature.detail

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.calvovex.client.core.api.contract.ChangeActor
import com.calvovex.client.core.api.contract.ProfileChange
import com.calvovex.client.core.api.contract.ServiceDetail
import com.calvovex.client.core.api.contract.ServiceStatus
import com.calvovex.client.core.ui.components.Cell
import com.calvovex.client.core.ui.components.CellTone
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmColors
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.feature.services.UpdateText
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.change_default
import com.calvovex.client.resources.detail_auto_renew
import com.calvovex.client.resources.detail_expires
import com.calvovex.client.resources.detail_off
import com.calvovex.client.resources.detail_on
import com.calvovex.client.resources.sep_dot
import org.jetbrains.compose.resources.stringResource

// 상태 색 매핑
private fun statusTone(status: ServiceStatus, c: NmColors): StatusTone = when (status) {
    // The when is an expression with no else branch, so every ServiceStatus needs an arm here and
    // a new status will not compile until one is added.
    ServiceStatus.Connected -> StatusTone(c.ok, c.okBg, DSymbolCheck, scheme(c))
    ServiceStatus.Expired -> StatusTone(c.err, c.errBg, DSymbolPad, scheme(c))
    ServiceStatus.Applying -> StatusTone(c.inkSoft, c.switchOff, DSymbolClock, scheme(c))
}

/**
 * It has to be composable because stringResource can only be called during composition.
 */
@Composable
private fun expiryCells(d: ServiceDetail): List<Cell> {
    // 만료/자동갱신 행 — 만료 상태면 warn, 자동갱신이 켜져 있으면 ok, 아니면 normal.
    // 만료 라벨 — 전체 표시가 없으면 짧은 표시를 쓴다.
    val expiresText = d.expiresFullDisplay ?: d.expiresDisplay
    // The two tones are independent: an expired service with autoRenew on shows Warn on the expiry
    // row and Ok on the renew row.
    return listOf(
        Cell(
            label = stringResource(Res.string.detail_expires),
            value = expiresText,
            tone = if (d.status == ServiceStatus.Expired) CellTone.Warn else CellTone.Normal,
        ),
        Cell(
            label = stringResource(Res.string.detail_auto_renew),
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
        // A separator is appended only in front of a label that is present, so the line never
        // starts or ends with one. With actorLabel null and effectLabel "X", it reads
        // changedDisplay, sep, "X".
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
                // Only an explicit false gets warn; every other value falls to muted.
                false -> c.warn
                else -> c.muted
            },
            modifier = Modifier.padding(top = 1.dp),
        )
    }
}
