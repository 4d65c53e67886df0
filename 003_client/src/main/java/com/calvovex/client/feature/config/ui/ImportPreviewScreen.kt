/*
 * Renders two stateless Compose screens for importing configuration: a preview and a paste screen.
 * The preview shows a source banner, a checkable list of parsed nodes with duplicate and chain
 * notes, and a list of skipped entries. The paste screen is a multiline text field with a Next
 * button. All data arrives as parameters (ImportPreviewState or the pasted text), and every user
 * action goes back through callbacks, so the caller owns the selection and the text and must
 * supply updated values for the screen to change. SkipLine draws one skipped entry for the preview
 * and can hand a subscription URL to onAddSubscription.
 */
package com.calvovex.client.feature.config.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.dp
import com.calvovex.client.core.ui.components.BottomActionBar
import com.calvovex.client.core.ui.components.NmButton
import com.calvovex.client.core.ui.components.NmCard
import com.calvovex.client.core.ui.components.NmPage
import com.calvovex.client.core.ui.components.NmTextField
import com.calvovex.client.core.ui.components.NoteRow
import com.calvovex.client.core.ui.components.RowDivider
import com.calvovex.client.core.ui.components.Sections
import com.calvovex.client.core.ui.components.TextLink
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.icons.NmIconView
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.config_next
import com.calvovex.client.resources.config_paste_hint
import com.calvovex.client.resources.config_paste_label
import com.calvovex.client.resources.config_paste_title
import com.calvovex.client.resources.config_preview_all
import com.calvovex.client.resources.config_preview_go_sub
import com.calvovex.client.resources.config_preview_import
import com.calvovex.client.resources.config_preview_nodes
import com.calvovex.client.resources.config_preview_nothing
import com.calvovex.client.resources.config_preview_overwrite_many
import com.calvovex.client.resources.config_preview_overwrite_one
import com.calvovex.client.resources.config_preview_skipped
import com.calvovex.client.resources.config_preview_title
import org.jetbrains.compose.resources.stringResource

/**
 * 导入预览：来源摘要卡片、可勾选的节点清单（含重名覆盖与链式说明）、跳过项清单。
 */
@Composable
fun ImportPreviewScreen(
    state: ImportPreviewState,
    onClose: () -> Unit,
    onToggle: (Int) -> Unit,
    onToggleAll: () -> Unit,
    onImport: () -> Unit,
    onAddSubscription: (String) -> Unit,
) {
    val c = Nm.colors
    // The button count comes from the size of the checked set, not from the rows, so it reflects
    // only what the user kept; with two of five rows checked the label reads as importing 2, and
    // with none checked the button is disabled.
    val keptCount = state.checked.size
    NmPage(
        title = stringResource(Res.string.config_preview_title),
        onBack = onClose,
        backIcon = NmIcon.X,
        bottomBar = {
            BottomActionBar {
                // When rows is empty the label switches to the nothing string, but enabled still
                // depends only on keptCount, and state.importing turns on the loading indicator.
                NmButton(
                    text = if (state.rows.isEmpty()) stringResource(Res.string.config_preview_nothing) else stringResource(Res.string.config_preview_import, keptCount),
                    onClick = onImport,
                    modifier = Modifier.weight(1f),
                    enabled = keptCount > 0,
                    loading = state.importing,
                )
            }
        },
    ) {
        Sections {
            // 来源条：来源图标 + 标题与摘要
            NmCard {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 14.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The when has no else branch, so it must cover every ImportSource value, and
                    // a new source cannot compile until it is given an icon here; Clipboard and
                    // Text deliberately share one icon.
                    val icon = when (state.source) {
                        ImportSource.Clipboard, ImportSource.Text -> NmIcon.Clipboard
                        ImportSource.Qr -> NmIcon.Qr
                        ImportSource.File -> NmIcon.File
                    }
                    NmIconView(icon, size = 18.dp, tint = c.navy)
                    Column(Modifier.weight(1f)) {
                        Text(state.headline, color = c.ink, style = NmType.section)
                        Text(state.summary, color = c.muted, style = NmType.small)
                    }
                }
            }

            // The whole node section, including the duplicate and chain notes, appears only when
            // there are rows, so chainsNote is never shown for an empty preview.
            if (state.rows.isNotEmpty()) {
                Column {
                    SectionHeaderAction(
                        title = stringResource(Res.string.config_preview_nodes),
                        actionLabel = stringResource(Res.string.config_preview_all),
                        onAction = onToggleAll,
                    )
                    NmCard {
                        // The loop position i only decides where dividers go; the checked lookup
                        // and onToggle both use row.index, so the checked set holds row.index
                        // values, which need not match list positions.
                        state.rows.forEachIndexed { i, row ->
                            if (i > 0) RowDivider()
                            // Only rows whose duplicateOf is non-null get a marker slot; the rest
                            // pass null, and testing is fixed to false on this screen.
                            NodeLine(
                                title = AnnotatedString(row.name),
                                subtitle = protoLine(row.proto, row.address),
                                lead = RowLead.Checkbox,
                                checked = state.checked.contains(row.index),
                                testing = false,
                                onClick = { onToggle(row.index) },
                                // 重名将被覆盖的行挂标记
                                marker = if (row.duplicateOf != null) {
                                    { NmIconView(NmIcon.X, size = 15.dp, tint = Nm.colors.bad) }
                                } else null,
                            )
                        }
                    }
                    // 重名覆盖的说明随列表一起，用 NoteRow 显示
                    val dupes = state.rows.filter { it.duplicateOf != null }
                    if (dupes.isNotEmpty()) {
                        // With one duplicate the note names that row; with several it names only
                        // the first and gives the total, so duplicates "A" and "B" yield the
                        // many-message with "A" and 2.
                        val msg = if (dupes.size == 1) {
                            stringResource(Res.string.config_preview_overwrite_one, dupes[0].name)
                        } else {
                            stringResource(Res.string.config_preview_overwrite_many, dupes[0].name, dupes.size)
                        }
                        NoteRow(msg, Modifier.padding(start = 2.dp, top = 10.dp, end = 2.dp))
                    }
                    // The chain note is passed in ready-made by the caller; this screen only
                    // places it under the duplicate note.
                    state.chainsNote?.let {
                        NoteRow(it, Modifier.padding(start = 2.dp, top = 10.dp, end = 2.dp))
                    }
                }
            }

            // The skipped section is independent of the node list and can appear alone; its header
            // gets no action because skipped entries cannot be selected.
            if (state.skips.isNotEmpty()) {
                Column {
                    SectionHeaderAction(
                        title = stringResource(Res.string.config_preview_skipped),
                        actionLabel = null,
                        onAction = null,
                    )
                    NmCard {
                        state.skips.forEachIndexed { i, skip ->
                            if (i > 0) RowDivider()
                            SkipLine(skip, onAddSubscription)
                        }
                    }
                }
            }

        }
    }
}

/**
 * Shows one skipped entry as a single annotated line in the order where, optional subject, a
 * full-width colon, then reason; a skip with where "X", no subject and reason "Y" shows "X：Y".
 */
@Composable
private fun SkipLine(skip: PreviewSkip, onAddSubscription: (String) -> Unit) {
    val c = Nm.colors
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // With Alignment.Top the 2dp top padding moves the icon down toward the first text line
        // instead of centring it on a wrapped block.
        NmIconView(NmIcon.X, Modifier.padding(top = 2.dp), size = 15.dp, tint = c.bad)
        Column(Modifier.weight(1f)) {
            // subjectIsCode 时 subject 用等宽样式
            Text(
                buildAnnotatedString {
                    append(skip.where)
                    // A null or empty subject drops both the separating space and the subject, so
                    // no double space appears before the colon.
                    if (!skip.subject.isNullOrEmpty()) {
                        append(' ')
                        // monoSpan is given c.text, so a code subject stands out against the muted
                        // colour of the rest of the line.
                        if (skip.subjectIsCode) append(monoSpan(skip.subject, c.text))
                        else append(skip.subject)
                    }
                    append('：')
                    append(skip.reason)
                },
                color = c.muted,
                // 行高放大到字号的 1.55 倍
                style = NmType.small.copy(lineHeight = NmType.small.fontSize * 1.55f),
            )
            // The link is drawn only for skips that carry a subscription URL, and the captured url
            // is passed unchanged to onAddSubscription when tapped.
            skip.subscriptionUrl?.let { url ->
                // 有订阅 URL 时给出去添加订阅的链接
                TextLink(
                    text = stringResource(Res.string.config_preview_go_sub),
                    onClick = { onAddSubscription(url) },
                    modifier = Modifier.padding(top = 4.dp),
                )
            }
        }
    }
}

/**
 * 粘贴内容：标题 + 文本框 + 下一步。
 */
@Composable
fun PasteScreen(
    text: String,
    onText: (String) -> Unit,
    onClose: () -> Unit,
    onNext: () -> Unit,
) {
    // Next is enabled only when the text has a non-whitespace character, so a blank or spaces-only
    // paste cannot advance.
    NmPage(
        title = stringResource(Res.string.config_paste_title),
        onBack = onClose,
        backIcon = NmIcon.X,
        bottomBar = {
            BottomActionBar {
                NmButton(
                    text = stringResource(Res.string.config_next),
                    onClick = onNext,
                    modifier = Modifier.weight(1f),
                    enabled = text.isNotBlank(),
                )
            }
        },
    ) {
        // The field is controlled: each edit goes to onText and the field shows only the text the
        // caller passes back, with a 180dp minimum height for long pastes.
        NmTextField(
            value = text,
            onValueChange = onText,
            label = stringResource(Res.string.config_paste_label),
            placeholder = stringResource(Res.string.config_paste_hint),
            multiline = true,
            minHeight = 180.dp,
        )
    }
}
