/*
 * Turns raw import text into a reviewable preview and then into stored nodes. PasteRouteScreen
 * stores the text as a PendingImport in ConfigHolder under a token and opens the preview route
 * with that token. ImportPreviewRouteScreen reads the pending entry back and parses it off the
 * main thread, optionally checking URLs first. It then waits for the repository, finds duplicates
 * and renders the result through previewState, which only builds display text and rows. The
 * token's entry is dropped only after an import finishes or a QR result is redirected to the
 * subscription form.
 */
package com.calvovex.client.feature.config.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.calvovex.client.core.nav.LocalAppNav
import com.calvovex.client.core.ui.components.MainTab
import com.calvovex.client.core.ui.components.NmPage
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.icons.SpinnerIcon
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.core.util.Texts
import com.calvovex.client.feature.config.ConfigHolder
import com.calvovex.client.feature.config.ImportPreviewRoute
import com.calvovex.client.feature.config.PasteRoute
import com.calvovex.client.feature.config.PendingImport
import com.calvovex.client.feature.config.SubFormRoute
import com.calvovex.client.feature.config.data.ConfigRepository
import com.calvovex.client.feature.config.data.ImportUrls
import com.calvovex.client.importer.Importer
import com.calvovex.client.importer.model.IssueCode
import com.calvovex.client.importer.model.SourceFormat
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.config_file_default
import com.calvovex.client.resources.config_format_config
import com.calvovex.client.resources.config_imported
import com.calvovex.client.resources.config_imported_only_replaced
import com.calvovex.client.resources.config_imported_replaced
import com.calvovex.client.resources.config_lines
import com.calvovex.client.resources.config_preview_chains
import com.calvovex.client.resources.config_preview_checking_url
import com.calvovex.client.resources.config_preview_from_clipboard
import com.calvovex.client.resources.config_preview_from_clipboard_fmt
import com.calvovex.client.resources.config_preview_from_file
import com.calvovex.client.resources.config_preview_from_qr
import com.calvovex.client.resources.config_preview_from_qr_fmt
import com.calvovex.client.resources.config_preview_from_text
import com.calvovex.client.resources.config_preview_from_text_fmt
import com.calvovex.client.resources.config_preview_summary_bad
import com.calvovex.client.resources.config_preview_summary_none
import com.calvovex.client.resources.config_preview_summary_ok
import com.calvovex.client.resources.config_preview_summary_skip
import com.calvovex.client.resources.config_preview_title
import org.jetbrains.compose.resources.stringResource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * In these formats the result is described by its entry count; in all others it is described by
 * the format label, and the summary with skipped issues uses the "skip" text instead of "bad".
 */
private val LINE_FORMATS = setOf(
    SourceFormat.SHARE_LINKS, SourceFormat.BASE64_LINKS, SourceFormat.EMPTY,
    SourceFormat.UNKNOWN, SourceFormat.HTML,
)

/** 拼装预览页 UI 模型，这里只管文案。 */
fun previewState(
    res: Texts,
    repo: ConfigRepository?,
    pending: PendingImport,
    data: PreviewData,
    checked: Set<Int>,
    importing: Boolean,
): ImportPreviewState {
    val r = data.result
    val lineBased = r.format in LINE_FORMATS
    // countPart is used only by non-line-based titles and by the File title, which includes it
    // even for line-based formats.
    val countPart = if (lineBased) res.getString(Res.string.config_lines, r.entryCount)
    else res.getString(Res.string.config_format_config, r.format.label)
    // This when is used as an expression, so these four branches must cover every ImportSource; a
    // File title falls back to the default file name when fileName is null.
    val title = when (pending.source) {
        ImportSource.Clipboard ->
            if (lineBased) res.getString(Res.string.config_preview_from_clipboard, r.entryCount)
            else res.getString(Res.string.config_preview_from_clipboard_fmt, countPart)
        ImportSource.Qr ->
            if (lineBased) res.getString(Res.string.config_preview_from_qr, r.entryCount)
            else res.getString(Res.string.config_preview_from_qr_fmt, countPart)
        ImportSource.Text ->
            if (lineBased) res.getString(Res.string.config_preview_from_text, r.entryCount)
            else res.getString(Res.string.config_preview_from_text_fmt, countPart)
        ImportSource.File -> res.getString(
            Res.string.config_preview_from_file, pending.fileName ?: res.getString(Res.string.config_file_default), countPart,
        )
    }
    val n = r.nodes.size
    val skip = r.issues.size
    // Branch order matters: zero nodes shows the "none" text even when issues exist. For example,
    // 3 nodes and 2 issues in a line-based format give summary_bad(3, 2).
    val summary = when {
        n == 0 -> res.getString(Res.string.config_preview_summary_none)
        skip == 0 -> res.getString(Res.string.config_preview_summary_ok, n)
        lineBased -> res.getString(Res.string.config_preview_summary_bad, n, skip)
        else -> res.getString(Res.string.config_preview_summary_skip, n, skip)
    }
    return ImportPreviewState(
        source = pending.source,
        headline = title,
        summary = summary,
        rows = r.nodes.mapIndexed { i, e ->
            val existingId = data.dups[i]
            PreviewRow(
                index = i, name = e.node.name, proto = e.node.protocolLabel,
                address = e.node.hostPort,
                duplicateOf = existingId?.let { repo?.node(it)?.name ?: e.node.name },
            )
        },
        checked = checked,
        skips = r.issues.map {
            PreviewSkip(
                it.where, it.subject, it.subjectIsCode, it.reason,
                subscriptionUrl = if (it.code == IssueCode.SUBSCRIPTION_URL) it.url else null,
            )
        },
        importing = importing,
        chainsNote = if (r.chains.isEmpty()) null else {
            // At most two chain names are listed. For chains A, B and C this gives "A、B…" with a
            // count of 3.
            val names = r.chains.take(2).joinToString("、") { it.name } + if (r.chains.size > 2) "…" else ""
            res.getString(Res.string.config_preview_chains, r.chains.size, names)
        },
    )
}

/** 预览 route：token → pending → 解析+去重 → [ImportPreviewScreen]；确认导入即完成，结果走消息。 */
@Composable
fun ImportPreviewRouteScreen(token: Long) {
    val nav = LocalAppNav.current
    val res = Texts
    val repo = ConfigHolder.repo
    val scope = rememberCoroutineScope()
    // Remembered per token, so a recomposition does not look the entry up again.
    val pending = remember(token) { ConfigHolder.peekImport(token) }
    var data by remember { mutableStateOf<PreviewData?>(null) }
    var selected by remember { mutableStateOf<Set<Int>>(emptySet()) }
    var importing by remember { mutableStateOf(false) }
    var checkingUrl by remember { mutableStateOf(false) }

    // This early return comes before LaunchedEffect, so no parsing starts without a pending entry.
    if (pending == null) {
        // 正常不会到这（token 在 ConfigHolder 里）；守一手，holder 里没有时只显示空页。
        NmPage(stringResource(Res.string.config_preview_title), onBack = { nav.back() }, backIcon = NmIcon.X) {}
        return
    }

    // Keyed by token, so parsing, checking and duplicate detection run once per token rather than
    // on every recomposition.
    LaunchedEffect(token) {
        // 后台解析。
        val parsed = withContext(Dispatchers.Default) { Importer.parse(pending.text) }
        // 需要时先校验导入里的 URL。
        val r = if (ImportUrls.needsCheck(parsed)) {
            // This flag is set only while URLs are being checked; it adds a note under the spinner
            // while data is still null.
            checkingUrl = true
            repo.checkImportUrls(parsed)
        } else parsed
        // 扫码只得到一个订阅 URL（无节点）→ 不停留预览，直接转订阅表单。
        if (pending.source == ImportSource.Qr && r.nodes.isEmpty() && r.subscriptionUrls.size == 1) {
            ConfigHolder.dropImport(token)
            // Removing the preview route from the back stack means that going back from the
            // subscription form skips this screen.
            nav.controller.navigate(SubFormRoute(url = r.subscriptionUrls[0])) { popUpTo<ImportPreviewRoute> { inclusive = true } }
            return@LaunchedEffect
        }
        // Duplicates are computed only after the repository has loaded, so existing nodes are
        // included in the comparison.
        repo.awaitLoaded()
        data = PreviewData(r, repo.duplicates(r))
        // Every parsed node starts selected.
        selected = r.nodes.indices.toSet()
    }

    val d = data
    if (d == null) {
        NmPage(stringResource(Res.string.config_preview_title), onBack = { nav.back() }, backIcon = NmIcon.X) {
            SpinnerIcon(Modifier.padding(top = 16.dp), size = 20.dp, tint = Nm.colors.navy)
            if (checkingUrl) Text(
                stringResource(Res.string.config_preview_checking_url),
                color = Nm.colors.muted, style = NmType.note,
                modifier = Modifier.padding(top = 12.dp),
            )
        }
        return
    }

    ImportPreviewScreen(
        state = previewState(res, repo, pending, d, selected, importing),
        onClose = { nav.back() },
        onToggle = { i -> selected = if (i in selected) selected - i else selected + i },
        onToggleAll = {
            selected = if (selected.size == d.result.nodes.size) emptySet() else d.result.nodes.indices.toSet()
        },
        onImport = {
            val sel = d.result.nodes.indices.filter { it in selected }
            if (sel.isNotEmpty() && !importing) {
                val nodes = sel.map { d.result.nodes[it].node }
                // Keys are positions in the nodes list, not parse indices. For example, selected
                // indices [1, 3], where 3 duplicates id X, give nodes [n1, n3] and replace {1 →
                // X}.
                val replace = sel.mapIndexedNotNull { k, origIdx -> d.dups[origIdx]?.let { k to it } }.toMap()
                importing = true
                scope.launch {
                    val r = repo.startInBackground { importNodes(nodes, replace) }.await()
                    // The pending entry is dropped only after the import result arrives.
                    ConfigHolder.dropImport(token)
                    val msg = when {
                        r.added > 0 && r.replaced > 0 -> res.getString(Res.string.config_imported_replaced, r.added, r.replaced)
                        // This branch is reached whenever nothing was added, including when
                        // replaced is also 0.
                        r.added == 0 -> res.getString(Res.string.config_imported_only_replaced, r.replaced)
                        else -> res.getString(Res.string.config_imported, r.added)
                    }
                    nav.snack(msg)
                    nav.switchTab(MainTab.Config) // 完成回配置页，结果摘要走 snackbar
                }
            }
        },
        onAddSubscription = { url -> nav.navigate(SubFormRoute(url = url)) },
    )
}

/** 粘贴页（手动，复用 PasteScreen）→ 提交后走预览。 */
@Composable
fun PasteRouteScreen() {
    val nav = LocalAppNav.current
    // rememberSaveable keeps the typed text across configuration changes and process recreation.
    var text by rememberSaveable { mutableStateOf("") }
    PasteScreen(
        text = text,
        onText = { text = it },
        onClose = { nav.back() },
        onNext = {
            val token = ConfigHolder.putImport(PendingImport(ImportSource.Text, text))
            nav.controller.navigate(ImportPreviewRoute(token)) { popUpTo<PasteRoute> { inclusive = true } }
        },
    )
}
