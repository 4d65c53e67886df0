package com.calvovex.client.feature.check

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import com.calvovex.client.core.ui.components.Banner
import com.calvovex.client.core.ui.components.BtnStyle
import com.calvovex.client.core.ui.components.NmButton
import com.calvovex.client.core.ui.components.NmCard
import com.calvovex.client.core.ui.components.TextLink
import com.calvovex.client.core.ui.components.Tone
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.theme.NmColors
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.check_again
import com.calvovex.client.resources.check_group_conn
import com.calvovex.client.resources.check_group_local
import com.calvovex.client.resources.check_group_server
import com.calvovex.client.resources.check_report
import org.jetbrains.compose.resources.stringResource

// This part of the check screen class draws the page body: the banner, the server,
// local and connection groups with the matrix, and the report and retry buttons.
// Members used here, declared in other parts:
//   private fun GroupTitle(text: String)
//   private fun Divide()
//   private fun Group(title: String, rows: List<CkRowUi>, last: Boolean)
//   private fun Matrix(m: MatrixUi)
//   private fun errorBanner(c: NmColors, ui: CheckUi, actions: CheckActions, scope: ColumnScope)
@Composable
private fun ColumnScope.CheckScreenContent(
    ui: CheckUi,
    actions: CheckActions,
    c: NmColors,
) {
    // 로드 실패 시 에러 카드만 보여 주고 끝낸다.
    if (ui.error != null) {
        NmCard {
            // The card's ColumnScope is passed on explicitly, so the error banner lays out inside
            // the card.
            errorBanner(c, ui, actions, this)
        }
        // An error ends drawing here: no banner, report card or buttons are shown, only the error
        // card.
        return
    }

    // 결론 배너 + 그 아래 간격. 액션 링크는 라벨과 URL이 모두 있을 때만.
    ui.banner?.let { b ->
        val tColor = when (b.tone) {
            // The link ink follows the banner tone. Idle uses the muted colour.
            Tone.Ok -> c.ok
            Tone.Warn -> c.warn
            Tone.Bad -> c.bad
            Tone.Idle -> c.muted
            Tone.Info -> c.navyDeep
        }
        Banner(
            tone = b.tone,
            title = b.title,
            text = AnnotatedString(b.text),
            icon = when {
                // Running overrides tone, so a banner shown mid-check always gets the clock icon.
                // Idle and Info tones fall through to the info icon.
                ui.running -> NmIcon.Clock
                b.tone == Tone.Ok -> NmIcon.Check
                b.tone == Tone.Warn || b.tone == Tone.Bad -> NmIcon.Alert
                else -> NmIcon.Info
            },
            action = if (b.actionLabel != null && b.actionUrl != null) {
                {
                    // 배너 톤과 같은 잉크색.
                    TextLink(
                        b.actionLabel,
                        { actions.openUrl(b.actionUrl) },
                        Modifier.padding(top = 6.dp),
                        tColor,
                    )
                }
            } else null,
        )
        // The gap is drawn only with a banner. Without one, the report card starts at the top.
        Spacer(Modifier.height(28.dp))
    }

    // 통합 리포트 — 한 카드, 그룹 라벨 + 구분선.
    NmCard {
        Group(stringResource(Res.string.check_group_server), ui.server)
        Divide()
        Group(stringResource(Res.string.check_group_local), ui.local)
        // 매트릭스가 있을 때만 구분선 + 제목 + 매트릭스.
        ui.matrix?.let { m ->
            Divide()
            GroupTitle(m.title)
            Matrix(m)
        }
        // Each divider comes before a group, so the card never ends with one. The connection group
        // is marked last.
        Divide()
        Group(
            stringResource(Res.string.check_group_conn),
            ui.conn,
            last = true,
        )
    }

    // 버튼 — 리포트 + 고스트 스타일 다시하기.
    NmButton(
        label = stringResource(Res.string.check_report),
        onClick = remember(actions) { { actions.onReport() } },
        modifier = Modifier.padding(top = 18.dp),
        icon = NmIcon.File,
        filled = true,
        enabled = ui.canReport,
        busy = ui.reportBusy,
    )
    // Retry stays disabled while a check runs or a report is being built. Unlike the report
    // button, it shows no busy state.
    NmButton(
        label = stringResource(Res.string.check_again),
        onClick = remember(actions) { { actions.onRetry() } },
        modifier = Modifier.padding(top = 10.dp),
        style = BtnStyle.Ghost,
        icon = NmIcon.Refresh,
        filled = true,
        enabled = !ui.running && !ui.reportBusy,
    )
}
