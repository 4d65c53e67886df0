/*
 * Draws the bottom sheet and the confirmation dialog that the shared ConfigUi state names. Records
 * are read from ConfigHolder.repo by id, and each choice becomes a navigation, a ConfigCommands
 * call or a repo change. ui.sheet and ui.dialog are the only switches: menu actions clear their
 * own sheet and set the next sheet or dialog, and every dialog clears ui.dialog before it acts.
 * Repo writes run on this host's remembered coroutine scope and report through a snackbar. Deletes
 * check commands.inUse first, then drop the ids from the selection, then remove the records.
 */
package com.calvovex.client.feature.config.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.calvovex.client.LocalAppGraph
import com.calvovex.client.core.engine.ConnectTarget
import com.calvovex.client.core.nav.LocalAppNav
import com.calvovex.client.core.ui.components.BtnStyle
import com.calvovex.client.core.ui.components.NmButton
import com.calvovex.client.core.ui.components.NmConfirmDialog
import com.calvovex.client.core.ui.components.NmTextField
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.core.util.Texts
import com.calvovex.client.feature.config.ChainEditRoute
import com.calvovex.client.feature.config.ConfigCheckRoute
import com.calvovex.client.feature.config.ConfigHolder
import com.calvovex.client.feature.config.ManualRoute
import com.calvovex.client.feature.config.QrScanRoute
import com.calvovex.client.feature.config.SubDetailRoute
import com.calvovex.client.feature.config.SubFormRoute
import com.calvovex.client.feature.export.QrCode
import com.calvovex.client.importer.link.ShareLinkEncoder
import com.calvovex.client.platform.FileRead
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.config_cancel
import com.calvovex.client.resources.config_copied
import com.calvovex.client.resources.config_delete
import com.calvovex.client.resources.config_delete_chain_text
import com.calvovex.client.resources.config_delete_chain_title
import com.calvovex.client.resources.config_delete_chains_too
import com.calvovex.client.resources.config_delete_in_use
import com.calvovex.client.resources.config_delete_node_text_mine
import com.calvovex.client.resources.config_delete_node_text_sub
import com.calvovex.client.resources.config_delete_node_title
import com.calvovex.client.resources.config_deleted
import com.calvovex.client.resources.config_file_too_large
import com.calvovex.client.resources.config_file_unreadable
import com.calvovex.client.resources.config_import_title
import com.calvovex.client.resources.config_name_empty
import com.calvovex.client.resources.config_name_label
import com.calvovex.client.resources.config_rename_title
import com.calvovex.client.resources.config_renamed
import com.calvovex.client.resources.config_save
import com.calvovex.client.resources.config_share_copy
import com.calvovex.client.resources.config_share_system
import com.calvovex.client.resources.config_share_title
import com.calvovex.client.resources.config_share_unsupported
import com.calvovex.client.resources.config_share_warn
import com.calvovex.client.resources.config_sub_delete_chains
import com.calvovex.client.resources.config_sub_delete_text
import com.calvovex.client.resources.config_sub_delete_title
import com.calvovex.client.resources.config_sub_deleted
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource

/**
 * 配置页的各弹层与确认框：按 [ConfigUi.sheet] / [ConfigUi.dialog] 画出导入、节点/链/订阅菜单、
 * 分享，以及改名与删除。删掉订阅后调 [onSubDeleted]。
 */
@Composable
fun ConfigActionsHost(ui: ConfigUi, commands: ConfigCommands, onSubDeleted: () -> Unit = {}) {
    val graph = LocalAppGraph.current
    val nav = LocalAppNav.current
    val host = graph.host
    val res = Texts
    // Every sheet and dialog looks its record up here by id on each composition. If a record no
    // longer exists, nothing is drawn.
    val repo = ConfigHolder.repo
    val scope = rememberCoroutineScope()
    // Collected as state, so an open menu redraws when a new latency arrives. An id with no
    // measurement reads as null.
    val latency by repo.latency.collectAsState()
    // Menu actions call close before they navigate or open a dialog, so no sheet stays open over
    // the next page or dialog.
    val close = { ui.sheet = null }

    // 文件导入：选择器要一直在组合里，导入弹层关了也能收到结果
    val pickFile = host.files.rememberTextFilePicker { r ->
        when (r) {
            is FileRead.Ok -> commands.openPreview(ImportSource.File, r.text, r.name)
            // A file that is too large or unreadable only raises a snackbar; nothing reaches the
            // preview.
            FileRead.TooLarge -> nav.snack(res.getString(Res.string.config_file_too_large))
            FileRead.Failed -> nav.snack(res.getString(Res.string.config_file_unreadable))
        }
    }

    // A null sheet draws nothing. For the menus, a missing record also draws nothing, and ui.sheet
    // keeps its value.
    when (val s = ui.sheet) {
        null -> {}
        // onFile closes the sheet and then opens the picker. Its result still arrives because
        // pickFile is created outside this when.
        ConfigSheet.Import -> BoardSheet(close, stringResource(Res.string.config_import_title)) {
            ImportSheetContent(
                onPaste = { close(); commands.pasteFromClipboard() },
                onQr = { close(); nav.navigate(QrScanRoute) },
                onSubscription = { close(); nav.navigate(SubFormRoute()) },
                onFile = { close(); pickFile() },
                onManual = { close(); nav.navigate(ManualRoute()) },
            )
        }
        is ConfigSheet.NodeMenu -> repo.node(s.nodeId)?.let { rec ->
            val id = rec.id
            // proxy can return null. The menu then gets an empty line in place of the protocol and
            // host:port.
            val p = repo.proxy(rec)
            BoardSheet(close) {
                // onShare does not close the sheet; it replaces this menu with the Share sheet for
                // the same node. fromSubscription is true when the node has a subId.
                NodeMenuContent(
                    rec.name, p?.let { protoLine(it.protocolLabel, it.hostPort) } ?: AnnotatedString(""), latency[id],
                    fromSubscription = rec.subId != null,
                    onConnect = { close(); commands.connectNow(ConnectTarget.Imported(id)) },
                    onCheck = { close(); nav.navigate(ConfigCheckRoute(nodeId = id)) },
                    onShare = { ui.sheet = ConfigSheet.Share(id) },
                    onRename = { close(); ui.dialog = ConfigDialog.RenameNode(id) },
                    onEdit = { close(); nav.navigate(ManualRoute(id)) },
                    onDelete = { close(); ui.dialog = ConfigDialog.DeleteNode(id) },
                )
            }
        }
        is ConfigSheet.ChainMenu -> repo.chain(s.chainId)?.let { ch ->
            val id = ch.id
            // chainSubtitle returns the subtitle and a broken flag, both taken from the current
            // services list and passed to the menu.
            val (sub, broken) = chainSubtitle(res, repo, ch, graph.services.services.value)
            BoardSheet(close) {
                ChainMenuContent(
                    ch.name, sub, latency[id], broken,
                    onConnect = { close(); commands.connectNow(ConnectTarget.Chain(id)) },
                    onCheck = { close(); nav.navigate(ConfigCheckRoute(chainId = id)) },
                    onEdit = { close(); nav.navigate(ChainEditRoute(chainId = id)) },
                    onRename = { close(); ui.dialog = ConfigDialog.RenameChain(id) },
                    onDelete = { close(); ui.dialog = ConfigDialog.DeleteChain(id) },
                )
            }
        }
        is ConfigSheet.SubMenu -> repo.sub(s.subId)?.let { sub ->
            BoardSheet(close) {
                // The refresh runs in this host's scope, which Compose cancels when the host
                // leaves composition.
                SubMenuContent(
                    sub.name, sub.url,
                    onDetail = { close(); nav.navigate(SubDetailRoute(sub.id)) },
                    onRefresh = { close(); scope.launch { refreshAndReport(repo, nav, res, sub) } },
                    onEdit = { close(); nav.navigate(SubFormRoute(subId = sub.id)) },
                    onDelete = { close(); ui.dialog = ConfigDialog.DeleteSub(sub.id) },
                )
            }
        }
        is ConfigSheet.Share -> {
            // The link is encoded once per node id. When no proxy is found, or the encoder gives
            // null, the sheet shows the unsupported text and no body.
            val link = remember(s.nodeId) { repo.proxy(s.nodeId)?.let(ShareLinkEncoder::encode) }
            // The snackbar shows only when the platform does not confirm the copy itself, so the
            // user never sees two confirmations. copy is reached only from ShareContent, which is
            // drawn only when link is not null.
            val copy = {
                host.clipboard.copy(link.orEmpty(), true)
                if (!host.clipboard.systemConfirmsCopy) nav.snack(res.getString(Res.string.config_copied))
            }
            BoardSheet(
                close, stringResource(Res.string.config_share_title),
                stringResource(if (link != null) Res.string.config_share_warn else Res.string.config_share_unsupported),
            ) {
                if (link != null) ShareContent(
                    link,
                    onCopy = { close(); copy() },
                    // 平台没有系统分享时改为复制
                    onShare = { close(); if (!host.shareText(link)) copy() },
                )
            }
        }
    }

    // At most one dialog shows at a time. RenameDialog and DeleteDialog call onDismiss before
    // their action, so ui.dialog is already null when any repo work starts.
    when (val d = ui.dialog) {
        null -> {}
        is ConfigDialog.RenameNode -> repo.node(d.nodeId)?.let { rec ->
            RenameDialog(rec.name, { ui.dialog = null }) { name ->
                scope.launch { repo.renameNodeTo(rec, name); nav.snack(res.getString(Res.string.config_renamed)) }
            }
        }
        is ConfigDialog.RenameChain -> repo.chain(d.chainId)?.let { ch ->
            RenameDialog(ch.name, { ui.dialog = null }) { name ->
                scope.launch { repo.renameChainTo(ch, name); nav.snack(res.getString(Res.string.config_renamed)) }
            }
        }
        is ConfigDialog.DeleteNode -> repo.node(d.nodeId)?.let { rec ->
            val ids = setOf(rec.id)
            // The body text depends on whether the node came from a subscription. A second line
            // warns when any chain uses the node.
            DeleteDialog(
                stringResource(Res.string.config_delete_node_title),
                stringResource(if (rec.subId != null) Res.string.config_delete_node_text_sub else Res.string.config_delete_node_text_mine),
                if (repo.chainsUsing(ids).isNotEmpty()) stringResource(Res.string.config_delete_chains_too) else null,
                onDismiss = { ui.dialog = null },
            ) {
                // An in-use node is refused with a snackbar only. The dialog is already closed by
                // then, so the user has to reopen it.
                if (commands.inUse(repo, nodeIds = ids)) nav.snack(res.getString(Res.string.config_delete_in_use))
                else {
                    // dropSelection runs at once, before the launched removeNode begins.
                    commands.dropSelection(repo, nodeIds = ids)
                    scope.launch { repo.removeNode(rec); nav.snack(res.getString(Res.string.config_deleted, rec.name)) }
                }
            }
        }
        is ConfigDialog.DeleteChain -> repo.chain(d.chainId)?.let { ch ->
            val ids = setOf(ch.id)
            DeleteDialog(
                stringResource(Res.string.config_delete_chain_title),
                stringResource(Res.string.config_delete_chain_text), null,
                onDismiss = { ui.dialog = null },
            ) {
                if (commands.inUse(repo, chainIds = ids)) nav.snack(res.getString(Res.string.config_delete_in_use))
                else {
                    commands.dropSelection(repo, chainIds = ids)
                    // The deleted snackbar uses ch.name from the record captured when the dialog
                    // was drawn.
                    scope.launch { repo.deleteChainAction(ch); nav.snack(res.getString(Res.string.config_deleted, ch.name)) }
                }
            }
        }
        is ConfigDialog.DeleteSub -> repo.sub(d.subId)?.let { sub ->
            val ids = repo.subNodes(sub.id).map { it.id }.toSet()
            // ids holds every node of the subscription, so the chain warning, the in-use check and
            // the selection drop all cover the whole set. For example, a subscription with three
            // nodes passes all three ids.
            DeleteDialog(
                stringResource(Res.string.config_sub_delete_title),
                stringResource(Res.string.config_sub_delete_text),
                if (repo.chainsUsing(ids).isNotEmpty()) stringResource(Res.string.config_sub_delete_chains) else null,
                onDismiss = { ui.dialog = null },
            ) {
                if (commands.inUse(repo, nodeIds = ids)) nav.snack(res.getString(Res.string.config_delete_in_use))
                else {
                    commands.dropSelection(repo, nodeIds = ids)
                    scope.launch {
                        repo.removeSubscription(sub)
                        nav.snack(res.getString(Res.string.config_sub_deleted, sub.name))
                        // Runs only after removeSubscription returns and the snackbar call is
                        // made. If the scope is cancelled first, it does not run.
                        onSubDeleted()
                    }
                }
            }
        }
    }
}

/** 分享弹层正文：二维码、链接原文、复制与系统分享。 */
@Composable
private fun ShareContent(link: String, onCopy: () -> Unit, onShare: () -> Unit) {
    val c = Nm.colors
    Column(
        Modifier.fillMaxWidth().padding(start = 20.dp, end = 20.dp, top = 8.dp, bottom = 20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        QrCode(link, Modifier.size(200.dp))
        // The text shows at most three lines and ends in an ellipsis; the QR code and the copy
        // button still carry the full link.
        Text(monoSpan(link), color = c.muted, style = NmType.small, maxLines = 3, overflow = TextOverflow.Ellipsis)
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            NmButton(stringResource(Res.string.config_share_copy), onCopy, Modifier.weight(1f), icon = NmIcon.Copy)
            NmButton(stringResource(Res.string.config_share_system), onShare, Modifier.weight(1f), style = BtnStyle.Ghost, icon = NmIcon.Share)
        }
    }
}

/** 改名框：名字去掉首尾空白，空名提示后不关。 */
@Composable
private fun RenameDialog(current: String, onDismiss: () -> Unit, onRename: (String) -> Unit) {
    // remember has no key, so the field starts from the name at first showing and keeps the user's
    // edits across recompositions.
    var name by remember { mutableStateOf(current) }
    var tried by remember { mutableStateOf(false) }
    // Confirm sets tried. It closes the dialog and renames only when the name is not blank: "
    // Home " saves as "Home", while "   " keeps the dialog open with the empty-name error.
    NmConfirmDialog(
        title = stringResource(Res.string.config_rename_title),
        text = null,
        confirmText = stringResource(Res.string.config_save),
        onConfirm = {
            tried = true
            if (name.isNotBlank()) { onDismiss(); onRename(name.trim()) }
        },
        onDismiss = onDismiss,
        dismissText = stringResource(Res.string.config_cancel),
    ) {
        // The error appears only after a confirm attempt and clears as soon as the name is no
        // longer blank.
        NmTextField(
            name, { name = it }, stringResource(Res.string.config_name_label),
            error = if (tried && name.isBlank()) stringResource(Res.string.config_name_empty) else null,
        )
    }
}

/** 删除确认：说明之后可再接一句后果（[more]）。 */
@Composable
private fun DeleteDialog(title: String, text: String, more: String?, onDismiss: () -> Unit, onDelete: () -> Unit) {
    // more goes on its own line when present, and listOfNotNull drops it when null. onConfirm
    // closes the dialog before onDelete, so a refusal snackbar shows with the dialog already gone.
    NmConfirmDialog(
        title = title,
        text = listOfNotNull(text, more).joinToString("\n"),
        confirmText = stringResource(Res.string.config_delete),
        onConfirm = { onDismiss(); onDelete() },
        onDismiss = onDismiss,
        dismissText = stringResource(Res.string.config_cancel),
        danger = true,
    )
}
