/*
 * Renders the check page inside NmPage, with a title, the subtitle from ui and back wired to
 * actions. Early returns pick one of three states: a prompt to run a check, a placeholder, or the
 * result view. The result view stacks an optional warning card, the banner, an optional action
 * button and an optional staleness note.
 */
package com.calvovex.client.feature.check

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.calvovex.client.core.ui.components.NmPage
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.check_active_missing
import com.calvovex.client.resources.check_none
import com.calvovex.client.resources.check_run
import com.calvovex.client.resources.check_stale
import com.calvovex.client.resources.check_subtitle
import com.calvovex.client.resources.check_title
import org.jetbrains.compose.resources.stringResource

// 另一版 CheckUi 的页面体（needCheck/shown/activeMissing/isStale），与本页的 CheckUi 不合，不进构建。
@Composable
fun CheckScreen(ui: CheckUi, actions: CheckActions) {
    val c = Nm.colors
    NmPage(stringResource(Res.string.check_title), subtitle = ui.subtitle, onBack = actions::back) {
        // needCheck is tested first and wins over every other state. return@NmPage leaves only the
        // content lambda, so the page header and back button still render.
        if (ui.needCheck) {
            EmptyCard(stringResource(Res.string.check_none), stringResource(Res.string.check_run))
            return@NmPage
        }
        val shown = ui.shown
        if (shown == null) {
            // 结果还没出来时给个占位。
            EmptyCard(stringResource(Res.string.check_subtitle))
            return@NmPage
        }

        // This danger-coloured card sits above the banner.
        if (ui.activeMissing) Card(color = c.dangerSoft) {
            Text(stringResource(Res.string.check_active_missing), style = NmType.small, color = c.danger)
        }

        Banner(ui.banner.tone, ui.banner.title, ui.banner.detail)
        // The button exists only when cta is non-null. Clicking it does nothing if ctaUrl is null.
        ui.banner.cta?.let { label ->
            @Suppress("VisualLintButtonSize")
            Button(
                onClick = { ui.banner.ctaUrl?.let(actions::openUrl) },
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = c.danger, contentColor = c.onAccent),
            ) { Text(label) }
        }
        // The muted stale note comes last, under the banner or button.
        if (ui.isStale) Text(
            stringResource(Res.string.check_stale),
            style = NmType.small, color = c.muted, modifier = Modifier.padding(top = 4.dp),
        )
    }
}
