package com.calvovex.client.feature.check

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.calvovex.client.core.api.contract.ServerCheck
import com.calvovex.client.core.engine.CheckResult
import com.calvovex.client.core.model.ServiceProfile
import com.calvovex.client.core.model.lineLabel
import com.calvovex.client.core.ui.components.NmPage
import com.calvovex.client.core.ui.components.Tone
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.core.util.DeviceTexts
import com.calvovex.client.core.util.Texts
import com.calvovex.client.core.util.Time
import com.calvovex.client.platform.HostKind
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.check_active_missing
import com.calvovex.client.resources.check_down_blocked_title
import com.calvovex.client.resources.check_down_text
import com.calvovex.client.resources.check_down_title
import com.calvovex.client.resources.check_exit_bad_text
import com.calvovex.client.resources.check_exit_bad_title
import com.calvovex.client.resources.check_mx_blocked
import com.calvovex.client.resources.check_mx_in_use
import com.calvovex.client.resources.check_mx_ms
import com.calvovex.client.resources.check_none
import com.calvovex.client.resources.check_ok_title
import com.calvovex.client.resources.check_partial_and
import com.calvovex.client.resources.check_partial_entries
import com.calvovex.client.resources.check_partial_lines
import com.calvovex.client.resources.check_partial_queued
import com.calvovex.client.resources.check_partial_reported
import com.calvovex.client.resources.check_partial_text
import com.calvovex.client.resources.check_partial_title
import com.calvovex.client.resources.check_period
import com.calvovex.client.resources.check_run
import com.calvovex.client.resources.check_stale
import com.calvovex.client.resources.check_subtitle
import com.calvovex.client.resources.check_timing
import com.calvovex.client.resources.check_title
import com.calvovex.client.resources.net_none
import com.calvovex.client.resources.other_vpn_note
import org.jetbrains.compose.resources.stringResource

/**
 * 检查矩阵的列：优先用本次结果自带的索引；没有时取配置里各传输的编号（去重、排序），
 * 都没有就只有一列。
 */
fun matrixColumns(shown: CheckResult?, profile: ServiceProfile?): List<Int> {
    val fromResult = shown?.columns
    if (!fromResult.isNullOrEmpty()) return fromResult
    // Example: transports indexed 2, 1, 2 give columns [1, 2]. With neither result columns nor
    // transports there is a single column, 1.
    val fromConfig = profile?.transports?.map { it.index }?.distinct()?.sorted()
    return if (!fromConfig.isNullOrEmpty()) fromConfig else listOf(1)
}

private fun com.calvovex.client.core.api.contract.CheckResult.toState(): CkState = when (this) {
    com.calvovex.client.core.api.contract.CheckResult.Pass -> CkState.Ok
    com.calvovex.client.core.api.contract.CheckResult.Warn -> CkState.Warn
    com.calvovex.client.core.api.contract.CheckResult.Fail -> CkState.Bad
    // Info and Unknown are both shown as the neutral state.
    com.calvovex.client.core.api.contract.CheckResult.Info,
    com.calvovex.client.core.api.contract.CheckResult.Unknown -> CkState.Info
}

/**
 * 矩阵行右侧的说明：全不通只说不通；有在用的线就加粗标出，延迟跟在点后面。
 */
private fun matrixRow(res: Texts, name: String, cells: List<Boolean>, inUse: Int?, ms: Int?): MatrixRowUi {
    // Empty cells never count as blocked, so a row with no cells falls through to the in-use or
    // latency note.
    val allBlocked = cells.isNotEmpty() && cells.none { it }
    val note = when {
        allBlocked -> AnnotatedString(res.getString(Res.string.check_mx_blocked))
        inUse != null -> buildAnnotatedString {
            append(res.getString(Res.string.check_mx_in_use))
            withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(lineLabel(res, inUse)) }
            // Latency is appended only when a line is marked in use. Otherwise it becomes the
            // whole note, as handled below.
            if (ms != null) append(" · " + res.getString(Res.string.check_mx_ms, ms))
        }
        ms != null -> AnnotatedString(res.getString(Res.string.check_mx_ms, ms))
        else -> AnnotatedString("")
    }
    return MatrixRowUi(name, cells, inUse, note, allBlocked)
}

/**
 * Callers must pass a non-empty list, because first() throws on an empty one. Consecutive numbers
 * merge into ranges after sorting, e.g. [5, 1, 2, 3] gives "1–3、5".
 */
private fun lineList(list: List<Int>): String {
    val nums = list.sorted()
    val runs = mutableListOf<String>()
    var start = nums.first()
    var prev = start
    fun flush() {
        runs.add(if (start == prev) "$start" else "$start–$prev")
    }
    for (n in nums.drop(1)) {
        if (n == prev + 1) {
            prev = n
        } else {
            flush()
            start = n
            prev = n
        }
    }
    flush()
    return runs.joinToString("、")
}

private fun conclusion(
    res: Texts, r: CheckResult, server: ServerCheck?, reported: Boolean?, device: HostKind, otherVpn: Boolean,
): CheckBannerUi {
    val time = res.getString(Res.string.check_timing, Time.hm(r.finishedAt), r.tookSeconds)
    val customSub = res.getString(Res.string.check_period)
    val vpnNote = if (otherVpn) res.getString(Res.string.other_vpn_note) else ""

    // 服务端给出的判定优先。
    val verdict = server?.verdict
    // Offline is detected by matching the localized net_none text, so networkType must be filled
    // from the same string resource.
    val offline = r.networkType == res.getString(Res.string.net_none)
    val head = VerdictRules.checkHeadline(verdict, offline || !r.usable)
    // The server verdict replaces every local conclusion below, but only when the headline comes
    // out as Site and a verdict exists.
    if (head is VerdictRules.Headline.Site && verdict != null) {
        // Trailing "。" is trimmed before customSub is appended. A verdict without detail gets no
        // customSub, only the timing.
        val detailText = verdict.detail?.trimEnd('。')?.let { it + customSub } ?: ""
        return CheckBannerUi(head.tone, verdict.title,
            detailText + time,
            verdict.action?.label, verdict.action?.url)
    }
    if (offline) {
        return CheckBannerUi(
            Tone.Bad, res.getString(DeviceTexts.checkOfflineTitle.pick(device)),
            vpnNote + res.getString(DeviceTexts.checkOfflineText.pick(device)) + customSub + time,
        )
    }
    if (!r.usable) {
        // Counts as all blocked only when the blocked entries match the matrix rows one for one.
        // An empty matrix never counts.
        val allBlocked = r.matrix.isNotEmpty() && r.blockedEntries.size == r.matrix.size
        return CheckBannerUi(
            Tone.Bad,
            res.getString(if (allBlocked) Res.string.check_down_blocked_title else Res.string.check_down_title),
            vpnNote + res.getString(Res.string.check_down_text) + customSub + time,
        )
    }

    // An exit mismatch is reported only when both the actual and expected exit IPs are known.
    if (r.exitIp != null && r.exitExpected != null && r.exitIp != r.exitExpected) {
        return CheckBannerUi(Tone.Warn, res.getString(Res.string.check_exit_bad_title),
            vpnNote + res.getString(Res.string.check_exit_bad_text, r.exitExpected, r.exitIp) + customSub + time,
        )
    }

    // 部分不通：列出不通的线路和被拦的入口。
    val problems = buildList {
        val failedLines = r.failedTransports
        // Failed lines are listed only when there are several transports. This also keeps lineList
        // from being called with an empty list.
        if (failedLines.isNotEmpty() && r.transportCount > 1) {
            add(res.getString(Res.string.check_partial_lines, lineList(failedLines)))
        }
        if (r.blockedEntries.isNotEmpty()) {
            add(res.getString(Res.string.check_partial_entries, r.blockedEntries.size))
        }
    }
    if (problems.isNotEmpty()) {
        val title = res.getString(
            Res.string.check_partial_title,
            problems.joinToString(" " + res.getString(Res.string.check_partial_and) + " "),
        )
        // A null report state adds no text.
        val report = when (reported) {
            true -> res.getString(Res.string.check_partial_reported)
            false -> res.getString(Res.string.check_partial_queued)
            null -> ""
        }
        return CheckBannerUi(
            Tone.Warn, title, vpnNote + res.getString(Res.string.check_partial_text) + report + customSub + time,
        )
    }
    // The healthy banner carries only the timing, without the other-VPN note or the period text.
    return CheckBannerUi(Tone.Ok, res.getString(Res.string.check_ok_title), time)
}

@Composable
fun CheckScreen(ui: CheckUi, actions: CheckActions) {
    val c = Nm.colors
    NmPage(stringResource(Res.string.check_title), subtitle = ui.subtitle, onBack = actions::back) {
        // needCheck takes precedence, so a stored result is not shown until a check is run.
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

        if (ui.activeMissing) Card(color = c.dangerSoft) {
            Text(stringResource(Res.string.check_active_missing), style = NmType.small, color = c.danger)
        }

        Banner(ui.banner.tone, ui.banner.title, ui.banner.detail)
        // The button appears whenever a label exists. Without a URL, clicking it does nothing.
        ui.banner.cta?.let { label ->
            @Suppress("VisualLintButtonSize")
            Button(
                onClick = { ui.banner.ctaUrl?.let(actions::openLink) },
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = c.danger, contentColor = c.onAccent),
            ) { Text(label) }
        }
        if (ui.isStale) Text(
            stringResource(Res.string.check_stale),
            style = NmType.small, color = c.muted, modifier = Modifier.padding(top = 4.dp),
        )
    }
}

@Composable
private fun GroupTitle(text: String) = Text(
    text,
    style = NmType.tinyBold.copy(letterSpacing = 0.2.sp),
    color = Nm.colors.muted,
    modifier = Modifier.fillMaxWidth().padding(start = 16.dp, top = 10.dp, end = 16.dp, bottom = 4.dp),
)
