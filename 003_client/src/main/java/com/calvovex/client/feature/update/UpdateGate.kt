/*
 * Renders the app-update page, used either as a blocking gate or as a voluntary screen, plus a
 * small new-version prompt dialog. UpdateRoute reads the current UpdateStep from graph.updateFlow,
 * tells the flow each time the app resumes, and bundles the callbacks into one RouteActions
 * object. It then hands everything to UpdateScreen, together with a style that updateStyle picks
 * from the host. UpdateScreen lays out the title, lead text, version and notes, then StepLine and
 * Buttons, which both switch on the same step and style. This code only reads the step and answers
 * taps by calling UpdateActions members.
 */
package com.calvovex.client.feature.update

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource
import com.calvovex.client.AppGraph
import com.calvovex.client.LocalAppGraph
import com.calvovex.client.core.api.contract.AppUpdate
import com.calvovex.client.core.ui.components.AppBackHandler
import com.calvovex.client.core.ui.components.AppBar
import com.calvovex.client.core.ui.components.BtnStyle
import com.calvovex.client.core.ui.components.Logo
import com.calvovex.client.core.ui.components.Meter
import com.calvovex.client.core.ui.components.NavigationBarSpacer
import com.calvovex.client.core.ui.components.NmButton
import com.calvovex.client.core.ui.components.NmConfirmDialog
import com.calvovex.client.core.ui.components.StatusBarSpacer
import com.calvovex.client.core.ui.components.TextLink
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.core.ui.theme.nmText
import com.calvovex.client.core.update.DownloadProgress
import com.calvovex.client.core.update.UpdateFailure
import com.calvovex.client.core.update.UpdateStep
import com.calvovex.client.core.util.Bytes
import com.calvovex.client.core.util.DeviceTexts
import com.calvovex.client.platform.HostKind
import com.calvovex.client.platform.PlatformHost
import com.calvovex.client.platform.UpdateMode
import com.calvovex.client.resources.*

/** 按宿主选更新方式：商店 / 链接 / 桌面下载 / 站内安装。 */
internal fun updateStyle(host: PlatformHost): UpdateStyle = when {
    // Store mode is checked first, so any host in Store mode, desktop included, never reaches
    // Download. Only iOS gets Store; every other kind in Store mode gets Link.
    host.updater.mode == UpdateMode.Store ->
        if (host.kind == HostKind.Ios) UpdateStyle.Store else UpdateStyle.Link
    // Desktop hosts outside Store mode download a file. All remaining hosts install in place.
    host.kind.isDesktop -> UpdateStyle.Download
    else -> UpdateStyle.Install
}

/**
 * 更新门闸：强制态的更新页，盖住一切，不可返回。
 */
@Composable
internal fun UpdateGate(info: UpdateGateInfo) {
    // With forced set, the page has no AppBar, the back handler is disabled, and onBack stays the
    // default no-op, so the page cannot be left from here.
    UpdateRoute(LocalAppGraph.current, info, forced = true)
}

/**
 * 更新页的路由壳：强制门闸与自愿入口共用同一页面，
 * 区别只在 AppBar 与系统返回键（自愿态可关，强制态不可）。
 */
@Composable
fun UpdateRoute(
    graph: AppGraph,
    info: UpdateGateInfo,
    forced: Boolean,
    onBack: () -> Unit = {},
) {
    // Collection runs only while the lifecycle is at least STARTED, so step may lag until the page
    // is visible again.
    val step by graph.updateFlow.step.collectAsStateWithLifecycle()
    // 每次回到前台时通知更新流。
    LifecycleResumeEffect(Unit) {
        // The Unit key keeps the effect from restarting on recomposition, yet this block still
        // runs on every ON_RESUME.
        graph.updateFlow.onResumed()
        // The API requires a pause/dispose block; it is empty because nothing needs undoing on
        // pause.
        onPauseOrDispose { }
    }
    // The uri handler is one of the remember keys for actions, so a new handler rebuilds
    // RouteActions. onBack is not a key, so the first captured onBack stays in use until graph,
    // info or uri changes.
    val uri = LocalUriHandler.current
    // 把动作合成一个稳定对象，重组时不必重建回调。
    val actions = remember(graph, info, uri) { RouteActions(graph, info, uri, onBack) }
    // 系统返回只在自愿态生效。
    AppBackHandler(enabled = !forced, onBack = onBack)
    // The build's versionName is shown only in the voluntary lead, and only when info.message is
    // null.
    UpdateScreen(info, step, forced, graph.host.build.versionName, actions, updateStyle(graph.host))
}

/**
 * Stateless screen: everything comes in as parameters and every tap goes out through actions. The
 * style defaults to Install.
 */
@Composable
internal fun UpdateScreen(
    info: UpdateGateInfo,
    step: UpdateStep,
    forced: Boolean,
    current: String,
    actions: UpdateActions,
    style: UpdateStyle = UpdateStyle.Install,
) {
    val c = Nm.colors
    Column(
        Modifier.fillMaxSize().background(c.paper)
            // 吞掉穿透按钮缝隙的点击（本页是模态门闸）。
            .pointerInput(Unit) {
                awaitPointerEventScope {
                    // Consumes every change in the Final pass, after the buttons had theirs (in the
                    // Initial pass they never saw a click). The key is Unit, so the loop is never
                    // restarted while the page stays in composition.
                    while (true) awaitPointerEvent(PointerEventPass.Final).changes.forEach { it.consume() }
                }
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // 状态栏占位；forced 的 30dp 顶距在其下另加。
        StatusBarSpacer()
        // In voluntary mode the bar's back arrow and the system back key both end in the same
        // onBack.
        if (!forced) AppBar(stringResource(Res.string.update_page_title), onBack = actions::back)
        // weight(1f) gives the inner column the height left between the status and navigation
        // spacers, and verticalScroll lets long notes scroll inside it.
        Column(
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(start = 24.dp, top = if (forced) 30.dp else 8.dp, end = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Logo(height = 22.dp)
            // Forced mode always shows the generic title, even when a version is known. Voluntary
            // mode names the version when there is one, e.g. version "2.1" fills
            // update_new_version.
            val title = when {
                forced -> stringResource(Res.string.update_title)
                info.version != null -> stringResource(Res.string.update_new_version, info.version)
                else -> stringResource(Res.string.update_title)
            }
            Text(
                title,
                Modifier.padding(top = 26.dp),
                c.ink,
                style = nmText(20f, FontWeight.Bold),
            )
            // A server-supplied message wins in both modes. Without one, forced mode shows the
            // generic lead and voluntary mode shows the installed version.
            val lead = when {
                info.message != null -> info.message
                forced -> stringResource(Res.string.update_lead)
                else -> stringResource(Res.string.update_current, current)
            }
            Text(lead, Modifier.padding(top = 6.dp), c.muted, style = NmType.body)
            // Version and size are joined with " · ". When sizeBytes is null, only the version
            // text appears.
            if (info.version != null) {
                Text(
                    listOfNotNull(
                        stringResource(Res.string.update_version, info.version),
                        info.sizeBytes?.let(Bytes::size),
                    ).joinToString(" · "),
                    Modifier.padding(top = 22.dp),
                    c.ink,
                    style = NmType.rowBold,
                )
            }
            // 更新说明：放在版本/大小下面、状态行与按钮上面。
            info.notes?.takeIf { it.isNotBlank() }?.let {
                // Blank notes are skipped. The line height is 1.6 times the body font size, so a
                // 14sp body gets about 22.4sp lines.
                Text(it, Modifier.padding(top = 6.dp), c.text,
                    style = NmType.body.copy(lineHeight = NmType.body.fontSize * 1.6f))
            }

            Spacer(Modifier.weight(1f))
            // A wrong variant replaces both the status line and the action buttons, so the current
            // step is ignored and the only way out is the website.
            if (info.wrongVariant) {
                Line(stringResource(Res.string.update_wrong_variant), c.ink)
                NmButton(stringResource(Res.string.update_open_website), actions::website,
                    Modifier.padding(top = 14.dp, bottom = 12.dp), block = true)
            } else {
                // sizeBytes is passed as the fallback total for the download meter.
                StepLine(step, info.sizeBytes, style)
                Buttons(info, step, actions, style)
            }
            // This line appears in every state and mode, including the wrong-variant case.
            Text(
                stringResource(Res.string.update_keep),
                Modifier.padding(bottom = 16.dp),
                c.faint,
                style = NmType.small,
            )
        }
        // 底部导航栏占位，避免按钮被导航栏遮住。
        NavigationBarSpacer()
    }
}

/**
 * 状态行：下载进度 / 校验中 / 需要权限 / 安装中 / 失败原因 / 模拟。
 */
@Composable
private fun StepLine(step: UpdateStep, expected: Long?, style: UpdateStyle) {
    val c = Nm.colors
    // pc is true only for the Download style. It picks the computer wording for Installing and for
    // storage failures.
    val pc = style == UpdateStyle.Download
    when (step) {
        is UpdateStep.Downloading -> {
            val p = step.progress
            // The total reported by the download is preferred. The size from the release info is
            // used only when progress has none.
            val total = p?.total ?: expected
            Text(
                downloadingText(p, total),
                Modifier.padding(top = 24.dp),
                c.muted,
                style = NmType.small)
            // Example: 5,000,000 done of 20,000,000 gives 0.25. A null progress, a null total or a
            // total of 0 leaves the meter empty and avoids dividing by zero.
            val fraction = if (p != null && total != null && total > 0) p.done.toFloat() / total else 0f
            Meter(fraction, Modifier.padding(top = 8.dp))
        }
        UpdateStep.Verifying -> Line(stringResource(Res.string.update_verifying), c.muted)
        UpdateStep.NeedPermission -> Line(stringResource(Res.string.update_need_permission), c.ink)
        UpdateStep.Installing -> Line(
            stringResource(if (pc) Res.string.update_installing_pc else Res.string.update_installing),
            c.muted,
        )
        is UpdateStep.Failed -> Line(stringResource(failureText(step.reason, pc)), c.bad)
        UpdateStep.Simulated -> Line(stringResource(Res.string.update_simulated), c.muted)
        // Idle shows no status line, so the buttons follow the notes directly.
        UpdateStep.Idle -> {}
    }
}

/**
 * Every status message shares a 24dp top gap and small type; only the color differs.
 */
@Composable
private fun Line(text: String, color: Color) = Text(text, Modifier.padding(top = 24.dp), color, style = NmType.small)

@Composable
private fun downloadingText(p: DownloadProgress?, total: Long?): String {
    // A missing progress counts as 0 bytes done, so the text can show before the first chunk
    // arrives.
    val done = Bytes.size(p?.done ?: 0)
    // A positive total uses the "done of total" wording. An unknown or zero total falls back to
    // the plain done-only wording.
    return if (total != null && total > 0) {
        stringResource(Res.string.update_downloading, done, Bytes.size(total))
    } else {
        stringResource(Res.string.update_downloading_plain, done)
    }
}

/**
 * 按钮区：主按钮随状态切换，下面附浏览器下载的文字入口。
 */
@Composable
private fun ColumnScope.Buttons(info: UpdateGateInfo, step: UpdateStep, actions: UpdateActions, style: UpdateStyle) {
    val gap = Modifier.padding(top = 14.dp)
    // No release, Store or Link all give a single browser button. Store gets the store label and
    // the other two get the download label. The early return also skips the browser link below.
    if (info.release == null || style == UpdateStyle.Store || style == UpdateStyle.Link) {
        // 无安装包或商店/链接方式：只给一个走浏览器的主按钮。
        NmButton(
            stringResource(if (style == UpdateStyle.Store) Res.string.update_store else Res.string.update_download),
            actions::browser, Modifier.padding(top = 24.dp, bottom = 12.dp), block = true)
        return
    }
    // Download-style hosts label the main action "download"; install-style hosts label it
    // "install".
    val mainText = if (style == UpdateStyle.Download) Res.string.update_download else Res.string.update_install
    when (step) {
        is UpdateStep.Downloading ->
            NmButton(stringResource(Res.string.update_cancel), actions::cancel, gap, style = BtnStyle.Ghost, block = true)
        // The loading button has an empty click handler, so taps during verify or install do
        // nothing.
        UpdateStep.Verifying, UpdateStep.Installing ->
            NmButton(stringResource(mainText), {}, gap, block = true, loading = true)
        UpdateStep.NeedPermission ->
            NmButton(stringResource(Res.string.update_open_settings), actions::openSettings, gap, block = true)
        is UpdateStep.Failed ->
            NmButton(stringResource(Res.string.update_retry), actions::start, gap, block = true)
        // Idle and Simulated both offer a fresh start, with a wider top gap than the other states.
        UpdateStep.Idle, UpdateStep.Simulated ->
            NmButton(stringResource(mainText), actions::start, Modifier.padding(top = 24.dp), block = true)
    }
    // Reached only when a release exists and the style is Download or Install, as an alternative
    // to the in-app path.
    TextLink(stringResource(Res.string.update_browser), actions::browser,
        Modifier.align(Alignment.CenterHorizontally).padding(top = 12.dp, bottom = 12.dp))
}

/**
 * 失败原因对应的文案；存储类失败按桌面/手机区分。
 */
private fun failureText(f: UpdateFailure, pc: Boolean): StringResource = when (f) {
    UpdateFailure.Network -> Res.string.update_fail_network
    UpdateFailure.Server -> Res.string.update_fail_server
    // Only storage failures vary by host, choosing the computer or phone text from DeviceTexts.
    // Every other reason maps to one fixed string.
    UpdateFailure.Storage ->
        if (pc) DeviceTexts.updateFailStorage.computer else DeviceTexts.updateFailStorage.phone
    UpdateFailure.Corrupt -> Res.string.update_fail_corrupt
    UpdateFailure.NotOurs -> Res.string.update_fail_not_ours
    UpdateFailure.NotNewer -> Res.string.update_fail_not_newer
    UpdateFailure.InstallFailed -> Res.string.update_fail_install
    UpdateFailure.Cancelled -> Res.string.update_fail_cancelled
    // The when has no else branch, so a new UpdateFailure value will not compile until it gets a
    // string here.
    UpdateFailure.NoUrl -> Res.string.update_fail_no_url
}

/**
 * 版本提示弹窗：展示新版本号、大小与更新说明，可选立即更新或稍后。
 */
@Composable
fun UpdatePrompt(update: AppUpdate, onUpdate: () -> Unit, onLater: () -> Unit) = NmConfirmDialog(
    title = stringResource(Res.string.update_new_version, update.latestVersion),
    text = listOfNotNull(
        update.sizeBytes?.let { Bytes.size(it) },
        update.releaseNotes?.trim()?.takeIf { it.isNotEmpty() },
    ).joinToString("\n").ifEmpty { null },
    confirmText = stringResource(Res.string.update_now),
    onConfirm = onUpdate,
    onDismiss = onLater,
    dismissText = stringResource(Res.string.update_later),
)
