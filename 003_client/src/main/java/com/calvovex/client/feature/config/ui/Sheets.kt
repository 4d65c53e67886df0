/*
 * Builds the bottom-sheet pieces of the config screens: a modal sheet shell, a tappable entry row,
 * the import chooser, and the long-press menus for nodes, chains and subscriptions. BoardSheet
 * opens a fully expanded ModalBottomSheet with SheetGrab as its drag handle and passes its content
 * lambda to SheetBody, which stacks an optional title, an optional subtitle and then that content.
 * ImportSheetContent lays out five SheetRows with dividers between them. Each menu starts with a
 * MenuHeader and then lists MenuRows with dividers between them, and each row's click goes to a
 * callback from the caller. The menu composables keep no state of their own, so whatever a tap
 * does is decided by those callbacks.
 */
package com.calvovex.client.feature.config.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.calvovex.client.core.ui.components.RowDivider
import com.calvovex.client.core.ui.components.handCursor
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.icons.NmIconView
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.core.util.DeviceTexts
import com.calvovex.client.core.util.deviceString
import com.calvovex.client.feature.config.data.Latency
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.config_import_file
import com.calvovex.client.resources.config_import_file_sub
import com.calvovex.client.resources.config_import_manual
import com.calvovex.client.resources.config_import_manual_sub
import com.calvovex.client.resources.config_import_paste
import com.calvovex.client.resources.config_import_paste_sub
import com.calvovex.client.resources.config_import_qr
import com.calvovex.client.resources.config_import_sub
import com.calvovex.client.resources.config_import_sub_sub
import com.calvovex.client.resources.config_menu_check
import com.calvovex.client.resources.config_menu_check_chain_sub
import com.calvovex.client.resources.config_menu_check_sub
import com.calvovex.client.resources.config_menu_connect
import com.calvovex.client.resources.config_menu_delete
import com.calvovex.client.resources.config_menu_delete_sub
import com.calvovex.client.resources.config_menu_edit
import com.calvovex.client.resources.config_menu_edit_chain
import com.calvovex.client.resources.config_menu_edit_chain_sub
import com.calvovex.client.resources.config_menu_edit_sub_off
import com.calvovex.client.resources.config_menu_rename
import com.calvovex.client.resources.config_menu_share
import com.calvovex.client.resources.config_menu_share_sub
import com.calvovex.client.resources.config_sub_delete
import com.calvovex.client.resources.config_sub_menu_detail
import com.calvovex.client.resources.config_sub_menu_detail_sub
import com.calvovex.client.resources.config_sub_menu_edit
import com.calvovex.client.resources.config_sub_refresh
import org.jetbrains.compose.resources.stringResource

/** 弹层顶部的拖拽条：居中的一道圆角细条。 */
@Composable
internal fun SheetGrab() {
    // The outer box fills the width and adds 12dp above and below, so the 34x4dp bar sits centred
    // in a band 12 + 4 + 12 = 28dp tall.
    Box(
        Modifier.fillMaxWidth().padding(top = 12.dp, bottom = 12.dp),
        contentAlignment = Alignment.Center
    ) {
        // A 2dp corner radius on a bar 4dp tall rounds each short end into a full half-circle.
        Box(Modifier.size(34.dp, 4.dp).clip(RoundedCornerShape(2.dp)).background(Nm.colors.fieldLine))
    }
}

/** 弹层正文：可选标题与说明，下接内容。 */
@Composable
internal fun SheetBody(
    title: String?,
    subtitle: String?,
    content: @Composable ColumnScope.() -> Unit,
) {
    val colors = Nm.colors
    Column(Modifier.fillMaxWidth()) {
        // A null title drops both the text and its padding, so the subtitle or the content moves
        // up to the top of the column.
        if (title != null) {
            Text(
                title, color = colors.ink, style = sheetTitleStyle,
                modifier = Modifier.padding(start = 20.dp, end = 20.dp, bottom = 4.dp)
            )
        }
        // The subtitle gets 8dp of bottom padding against the title's 4dp, which puts more space
        // before the content than between the two texts.
        if (subtitle != null) {
            Text(
                subtitle, color = colors.muted, style = NmType.small,
                modifier = Modifier.padding(start = 20.dp, end = 20.dp, bottom = 8.dp)
            )
        }
        // The content runs inside this Column's scope, so callers can use ColumnScope modifiers
        // such as weight or align on their children.
        content()
    }
}

// 弹层标题字阶：title 改为 16sp、行高 24sp。
internal val sheetTitleStyle: TextStyle
    get() = NmType.title.copy(fontSize = 16.sp, lineHeight = 24.sp)

/** 标准弹层：顶角圆角 20、主题遮罩色、顶部拖拽条，正文走 SheetBody。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun BoardSheet(
    onDismiss: () -> Unit,
    title: String? = null,
    subtitle: String? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val colors = Nm.colors
    // With skipPartiallyExpanded = true the sheet has no half-height stop and opens fully
    // expanded. The state is remembered, so it survives recomposition.
    val state = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // onDismissRequest is forwarded unchanged. Removing BoardSheet from the composition after a
    // dismiss is left to the caller.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        containerColor = colors.card,
        scrimColor = colors.scrim,
        shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp),
        sheetState = state,
        dragHandle = { SheetGrab() },
    ) {
        // Title, subtitle and content pass straight through, so any BoardSheet looks the same as a
        // SheetBody placed directly.
        SheetBody(title, subtitle, content = content)
    }
}

/** 入口行：图标 · 标题/说明 · 可选箭头，整行可点。 */
@Composable
internal fun SheetRow(
    icon: NmIcon,
    title: String,
    subtitle: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    chevron: Boolean = true,
) {
    val colors = Nm.colors
    // The caller's modifier is applied first. Because clickable comes before padding, the padded
    // 11dp/20dp margins are also part of the tap target.
    Row(
        modifier.fillMaxWidth().handCursor().clickable(onClick = onClick)
            .padding(start = 20.dp, end = 16.dp, top = 11.dp, bottom = 11.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon sits on a 36dp tinted tile with 10dp corners, and the icon itself is drawn at
        // 17dp.
        Box(
            Modifier.size(36.dp).clip(RoundedCornerShape(10.dp)).background(colors.tint),
            contentAlignment = Alignment.Center
        ) {
            NmIconView(icon, size = 17.dp, tint = colors.navy)
        }
        // weight(1f) gives the text column all the width left over after the tile, which pushes
        // the chevron to the row's right edge.
        Column(Modifier.weight(1f)) {
            Text(title, color = colors.ink, style = NmType.row)
            // A null subtitle leaves a single title line. When there is one, its line height is
            // 1.5 times the small font size; for example, 12sp text gets an 18sp line.
            if (subtitle != null) {
                Text(
                    subtitle, color = colors.muted,
                    style = NmType.small.copy(lineHeight = NmType.small.fontSize * 1.5f)
                )
            }
        }
        // When chevron is false, no trailing icon is drawn, so the 12dp spacing after the text
        // column is not added either.
        if (chevron) NmIconView(NmIcon.Right, size = 18.dp, tint = colors.faint)
    }
}

/** 导入弹层内容：粘贴 / 扫码 / 订阅 / 文件 / 手动。 */
@Composable
internal fun ImportSheetContent(
    onPaste: () -> Unit,
    onQr: () -> Unit,
    onSubscription: () -> Unit,
    onFile: () -> Unit,
    onManual: () -> Unit,
) {
    // The rows appear on screen in call order, and each handler runs only when its own row is
    // tapped.
    Column {
        SheetRow(
            NmIcon.Clipboard,
            stringResource(Res.string.config_import_paste),
            stringResource(Res.string.config_import_paste_sub),
            onClick = onPaste
        )
        RowDivider()
        // This is the only row whose subtitle comes from deviceString with a DeviceTexts entry
        // instead of a string resource.
        SheetRow(
            NmIcon.Camera,
            stringResource(Res.string.config_import_qr),
            deviceString(DeviceTexts.importQrSub),
            onClick = onQr
        )
        RowDivider()
        SheetRow(
            NmIcon.Rss,
            stringResource(Res.string.config_import_sub),
            stringResource(Res.string.config_import_sub_sub),
            onClick = onSubscription
        )
        RowDivider()
        SheetRow(
            NmIcon.File,
            stringResource(Res.string.config_import_file),
            stringResource(Res.string.config_import_file_sub),
            onClick = onFile
        )
        RowDivider()
        SheetRow(
            NmIcon.Keyboard,
            stringResource(Res.string.config_import_manual),
            stringResource(Res.string.config_import_manual_sub),
            onClick = onManual
        )
    }
}

/** 长按菜单里的一行：图标 + 标题 + 可选说明。 */
@Composable
internal fun MenuRow(icon: NmIcon, title: String, subtitle: String? = null, enabled: Boolean = true, danger: Boolean = false, onClick: () -> Unit) {
    // The icon colour is decided once, and the title applies the same order of checks further
    // down.
    val c = Nm.colors
    // Disabled wins over danger, so a disabled danger row is faint, not bad. An enabled normal row
    // has a muted icon while its title uses ink.
    val color = when {
        !enabled -> c.faint
        danger -> c.bad
        else -> c.muted
    }
    // clickable gets the same enabled flag, so a tap on a disabled row never calls onClick.
    // handCursor receives the flag too.
    Row(
        Modifier.fillMaxWidth().handCursor(enabled = enabled).clickable(enabled = enabled, onClick = onClick)
            .padding(start = 20.dp, end = 16.dp, top = 10.dp, bottom = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A fixed 24dp box holds the 19dp icon, which keeps the titles lined up across every row.
        Box(Modifier.size(24.dp), contentAlignment = Alignment.Center) {
            NmIconView(icon, size = 19.dp, tint = color)
        }
        Column(Modifier.weight(1f)) {
            // The title follows the icon's precedence, disabled then danger, except that the
            // normal case is ink instead of muted.
            Text(title, color = if (!enabled) c.faint else if (danger) c.bad else c.ink, style = NmType.row.copy(fontWeight = FontWeight.Medium))
            // The subtitle stays muted whether the row is disabled or marked as danger.
            if (subtitle != null) Text(subtitle, color = c.muted, style = NmType.small)
        }
    }
}

/** 长按菜单抬头：标题 + 可选副标题 + 右侧延迟，下接细线。 */
@Composable
internal fun MenuHeader(title: String, subtitle: AnnotatedString?, latency: Latency?, modifier: Modifier = Modifier) {
    val c = Nm.colors
    Column(modifier.fillMaxWidth()) {
        // The weighted text column takes the free width and the latency sits at the right end of
        // the row.
        Row(
            Modifier.fillMaxWidth().padding(start = 20.dp, end = 20.dp, top = 2.dp, bottom = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(Modifier.weight(1f)) {
                // The title and subtitle are each limited to one line with an ellipsis, so a long
                // name cannot push the latency out of the row.
                Text(title, color = c.ink, style = sheetTitleStyle, maxLines = 1, overflow = TextOverflow.Ellipsis)
                if (subtitle != null) Text(subtitle, color = c.muted, style = NmType.small, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            // latency can be null and is passed to LatencyText unchanged; SubMenuContent always
            // passes null here.
            LatencyText(latency)
        }
        // The divider is part of the header, so the first menu row below needs no divider of its
        // own.
        RowDivider()
    }
}

/** 单节点长按菜单。 */
@Composable
internal fun NodeMenuContent(
    title: String, subtitle: AnnotatedString, latency: Latency?,
    fromSubscription: Boolean,
    onConnect: () -> Unit, onCheck: () -> Unit, onShare: () -> Unit, onRename: () -> Unit, onEdit: () -> Unit, onDelete: () -> Unit,
) {
    Column {
        // Unlike the other two menus, this one gets an AnnotatedString subtitle from the caller
        // and passes it to the header as is.
        MenuHeader(title, subtitle, latency)
        MenuRow(NmIcon.Power, stringResource(Res.string.config_menu_connect), onClick = onConnect)
        RowDivider()
        MenuRow(NmIcon.Pulse, stringResource(Res.string.config_menu_check), stringResource(Res.string.config_menu_check_sub), onClick = onCheck)
        RowDivider()
        MenuRow(NmIcon.Share, stringResource(Res.string.config_menu_share), stringResource(Res.string.config_menu_share_sub), onClick = onShare)
        RowDivider()
        MenuRow(NmIcon.Pencil, stringResource(Res.string.config_menu_rename), onClick = onRename)
        RowDivider()
        // When fromSubscription is true, the edit row is disabled and shows the
        // config_menu_edit_sub_off subtitle. Otherwise it is enabled and has no subtitle.
        MenuRow(NmIcon.Gear, stringResource(Res.string.config_menu_edit), if (fromSubscription) stringResource(Res.string.config_menu_edit_sub_off) else null,
            enabled = !fromSubscription, onClick = onEdit)
        RowDivider()
        // Delete stays enabled for nodes from a subscription. The only change for them is an added
        // subtitle, and the row is always drawn as danger.
        MenuRow(NmIcon.Trash, stringResource(Res.string.config_menu_delete), if (fromSubscription) stringResource(Res.string.config_menu_delete_sub) else null,
            danger = true, onClick = onDelete)
    }
}

/** 中转链长按菜单。 */
@Composable
internal fun ChainMenuContent(
    title: String, subtitle: String, latency: Latency?, broken: Boolean,
    onConnect: () -> Unit, onCheck: () -> Unit, onEdit: () -> Unit, onRename: () -> Unit, onDelete: () -> Unit,
) {
    Column {
        // The plain subtitle is wrapped in an AnnotatedString to match MenuHeader's parameter
        // type.
        MenuHeader(title, AnnotatedString(subtitle), latency)
        // A broken chain disables connect and check. Edit, rename and delete below stay enabled in
        // every case.
        MenuRow(NmIcon.Power, stringResource(Res.string.config_menu_connect), enabled = !broken, onClick = onConnect)
        RowDivider()
        MenuRow(NmIcon.Pulse, stringResource(Res.string.config_menu_check), stringResource(Res.string.config_menu_check_chain_sub), enabled = !broken, onClick = onCheck)
        RowDivider()
        MenuRow(NmIcon.Gear, stringResource(Res.string.config_menu_edit_chain), stringResource(Res.string.config_menu_edit_chain_sub), onClick = onEdit)
        RowDivider()
        MenuRow(NmIcon.Pencil, stringResource(Res.string.config_menu_rename), onClick = onRename)
        RowDivider()
        MenuRow(NmIcon.Trash, stringResource(Res.string.config_menu_delete), danger = true, onClick = onDelete)
    }
}

/** 订阅卡长按菜单：详情 / 刷新 / 改订阅 / 删除。 */
@Composable
internal fun SubMenuContent(
    title: String, subtitle: String,
    onDetail: () -> Unit, onRefresh: () -> Unit, onEdit: () -> Unit, onDelete: () -> Unit,
) {
    Column {
        // The header gets null latency, so no latency value is ever supplied for a subscription
        // card.
        MenuHeader(title, AnnotatedString(subtitle), null)
        MenuRow(
            NmIcon.Info,
            stringResource(Res.string.config_sub_menu_detail),
            stringResource(Res.string.config_sub_menu_detail_sub),
            onClick = onDetail
        )
        RowDivider()
        MenuRow(NmIcon.Refresh, stringResource(Res.string.config_sub_refresh), onClick = onRefresh)
        RowDivider()
        MenuRow(NmIcon.Pencil, stringResource(Res.string.config_sub_menu_edit), onClick = onEdit)
        RowDivider()
        // Delete is the last row and the only danger row in this menu, as it is in the other two
        // menus.
        MenuRow(NmIcon.Trash, stringResource(Res.string.config_sub_delete), danger = true, onClick = onDelete)
    }
}
