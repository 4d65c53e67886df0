package com.calvovex.client.feature.check

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.calvovex.client.AppGraph
import com.calvovex.client.core.engine.CheckResult
import com.calvovex.client.core.model.LineNames
import com.calvovex.client.core.model.ServiceDetail
import com.calvovex.client.core.model.ServiceProfile
import com.calvovex.client.core.nav.AppNav
import com.calvovex.client.core.nav.ReportRoute
import com.calvovex.client.core.ui.components.BtnStyle
import com.calvovex.client.core.ui.components.NmButton
import com.calvovex.client.core.ui.theme.NmColors
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.core.util.Texts
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.check_again
import com.calvovex.client.resources.check_load_failed
import com.calvovex.client.resources.check_mx_entry_v6
import com.calvovex.client.resources.check_report_failed
import com.calvovex.client.resources.check_testing
import com.calvovex.client.resources.check_waiting
import com.calvovex.client.resources.entry_n
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource

/** Builds and submits a report for the current result, then opens it; ignored while a report is in progress. */
private fun checkRouteMakeReport(scope: CoroutineScope, resultState: MutableState<CheckResult?>, detailState: MutableState<ServiceDetail?>, reportBusyState: MutableState<Boolean>, graph: AppGraph, nav: AppNav, res: Texts, profileState: MutableState<ServiceProfile?>, trigger: String) {
    // A report needs both the result and its detail, so nothing happens until both are loaded.
    val r = resultState.value ?: return
    val d = detailState.value ?: return
    // Set the busy flag before launching so a second tap cannot submit the same report twice. The
    // finally block always clears it, so a failed submit can be retried.
    if (reportBusyState.value) return
    reportBusyState.value = true
    scope.launch {
        try {
            val local = graph.reports.submit(
                graph.reportBuilder.build(trigger, r, d, profileState.value),
            )
            nav.navigate(ReportRoute(local.clientId))
        } catch (e: Exception) {
            // The exception message may be null, so an empty string fills the format argument.
            nav.snack(res.getString(Res.string.check_report_failed, e.message.orEmpty()))
        } finally {
            reportBusyState.value = false
        }
    }
}

/** Placeholder state of a group while the check runs; null once a result exists or the group already has one shown. */
private fun groupState(result: CheckResult?, phase: Int, shown: CheckResult?, group: Int): CkState? = when {
    result != null -> null
    // A group before the current phase keeps its already shown result instead of a placeholder.
    // Example: at phase 2, group 1 with a shown result gets null, group 2 gets Running and group 3
    // gets Waiting.
    group < phase && shown != null -> null
    // Without a shown result, earlier groups also stay Running.
    group <= phase -> CkState.Running
    else -> CkState.Waiting
}

/** Rows not yet checked, noted as testing or waiting depending on their state. */
private fun pending(res: Texts, names: List<String>, st: CkState) = names.map {
    CkRowUi(it, res.getString(if (st == CkState.Running) Res.string.check_testing else Res.string.check_waiting), st)
}

/**
 * Row label: the entry's own label, or a numbered "entry N" fallback; IPv6 addresses
 * get the IPv6 variant of the label.
 */
private fun rowName(profile: ServiceProfile?, res: Texts, ip: String, i: Int): String {
    val e = profile?.entryOf(ip)
    // An empty label counts as missing and falls back to the numbered name.
    val name = e?.label?.takeIf { it.isNotEmpty() }
        ?: res.getString(Res.string.entry_n, LineNames.entry(e?.id, i + 1))
    // Only textual IPv6 addresses contain ':', so IPv4 entries keep the plain label.
    return if (':' in ip) res.getString(Res.string.check_mx_entry_v6, name) else name
}

/** Appends the current run of line numbers as a range, a pair or a single number. */
private fun lineListFlush(parts: MutableList<String>, prev: Ref.IntRef, start: Ref.IntRef) {
    parts += when {
        // Example: start 3, prev 5 gives "3–5", start 3, prev 4 gives "3、4", and start equal to
        // prev gives "3".
        prev.element > start.element + 1 -> "${start.element}–${prev.element}"
        prev.element == start.element + 1 -> "${start.element}、${prev.element}"
        else -> start.element.toString()
    }
}

/** Card body shown when the check could not be loaded: the error and a retry button. */
@Composable
private fun ColumnScope.CheckLoadFailedCard(c: NmColors, ui: CheckUi, actions: CheckActions) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(stringResource(Res.string.check_load_failed), style = NmType.rowBold, color = c.ink)
        Text(
            text = ui.error.orEmpty(),
            style = NmType.note,
            color = c.muted,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = 6.dp),
        )
        NmButton(
            label   = stringResource(Res.string.check_again),
            variant = BtnStyle.Ghost,
            onClick = actions::onReCheck,
            modifier = Modifier.padding(top = 14.dp),
        )
    }
}
