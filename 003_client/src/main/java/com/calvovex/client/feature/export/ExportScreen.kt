/*
 * Loads the export for one service, then shows its QR code, a shortened link and any downloadable
 * files. ExportRouteScreen owns the state: the loaded Export, an error message, a retry counter
 * that restarts the load, and the name of the save in progress. Its ExportActions object sends
 * button presses to the API, clipboard and file-saver helpers. ExportScreen only draws whatever
 * state it is given. shortUri and breakAnywhere shape the link text for display only; copying
 * still uses the full URI.
 */
package com.calvovex.client.feature.export

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.calvovex.client.LocalAppGraph
import com.calvovex.client.core.api.ApiException
import com.calvovex.client.core.api.contract.Export
import com.calvovex.client.core.api.contract.ExportFile
import com.calvovex.client.core.nav.LocalAppNav
import com.calvovex.client.core.ui.components.BrandArt
import com.calvovex.client.core.ui.components.BtnStyle
import com.calvovex.client.core.ui.components.Tone
import com.calvovex.client.core.ui.components.Banner
import com.calvovex.client.core.ui.components.IconTile
import com.calvovex.client.core.ui.components.NmCard
import com.calvovex.client.core.ui.components.NmPage
import com.calvovex.client.core.ui.components.NoteRow
import com.calvovex.client.core.ui.components.RowDivider
import com.calvovex.client.core.ui.components.SectionHeader
import com.calvovex.client.core.ui.components.brandPainter
import com.calvovex.client.core.ui.components.NmButton
import com.calvovex.client.core.ui.icons.NmIconView
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.core.ui.theme.nmText
import com.calvovex.client.core.util.rememberCopy
import com.calvovex.client.platform.SaveResult
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.export_copied
import com.calvovex.client.resources.export_download
import com.calvovex.client.resources.export_files
import com.calvovex.client.resources.export_files_sub
import com.calvovex.client.resources.export_link
import com.calvovex.client.resources.export_load_failed
import com.calvovex.client.resources.export_public_title
import com.calvovex.client.resources.export_save_failed
import com.calvovex.client.resources.export_save_qr
import com.calvovex.client.resources.export_saved
import com.calvovex.client.resources.export_scan
import com.calvovex.client.resources.export_title
import com.calvovex.client.resources.export_copy
import com.calvovex.client.resources.services_retry
import org.jetbrains.compose.resources.stringResource

@Composable
fun ExportRouteScreen(serviceId: String) {
    val graph = LocalAppGraph.current
    val nav = LocalAppNav.current
    val copy = rememberCopy()
    // Stays null until the first load succeeds. A later failed retry keeps the old value, so the
    // screen goes on showing that data.
    var data by remember { mutableStateOf<Export?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // Key of the LaunchedEffect below, so each change starts a new load.
    var tries by remember { mutableIntStateOf(0) }
    // Holds the file name between starting a save and the saver's callback, so the callback can
    // name the file in its message.
    var pendingSave by remember { mutableStateOf<String?>(null) }
    val copied = stringResource(Res.string.export_copied)
    val saveFailed = stringResource(Res.string.export_save_failed)
    // stringResource is composable and cannot run inside the saver callback. The text is therefore
    // resolved here with a NUL placeholder, and the real file name is swapped in later.
    val saved = stringResource(Res.string.export_saved, "\u0000")

    // Restarts whenever serviceId or tries changes. On ApiException only the error is set and data
    // is left as it was.
    LaunchedEffect(serviceId, tries) {
        try {
            data = graph.api.export(serviceId.toLong())
            // Clears an error from an earlier failed attempt once a load succeeds.
            error = null
        } catch (e: ApiException) {
            error = e.message
        }
    }

    // The callback reads pendingSave and clears it before reacting, so a later save cannot pick up
    // a stale name. A cancelled save shows no message.
    val saver = graph.host.files.rememberFileSaver { result ->
        val name = pendingSave
        pendingSave = null
        when (result) {
            // For example, a pending name "office.png" replaces the placeholder, so the snack
            // reads the saved text with "office.png" in it. Without a pending name, nothing is
            // shown.
            SaveResult.Saved -> if (name != null) nav.snack(saved.replace("\u0000", name))
            SaveResult.Failed -> nav.snack(saveFailed)
            SaveResult.Cancelled -> Unit
        }
    }

    // Rebuilt only when serviceId changes. Its methods read data and pendingSave through the state
    // delegates, so they see the current values and not those of the first composition.
    val actions = remember(serviceId) {
        object : ExportActions {
            override fun back() = nav.back()

            override fun saveQr() {
                // Both this check and a null from the QR encoder end the action silently, with no
                // message.
                val d = data ?: return
                val name = "${d.remark}.png"
                val matrix = graph.host.qr.encode(d.qrText) ?: return
                // Must be set before saver is called, because the callback takes the name from
                // this state.
                pendingSave = name
                saver(name, "image/png", qrPng(matrix))
            }

            override fun copyLink() {
                val d = data ?: return
                // Copies the full URI, not the shortened text shown on screen.
                copy(d.uri, true)
                nav.snack(copied)
            }

            override fun download(file: ExportFile) {
                pendingSave = file.filename
                // The text content is encoded as UTF-8 bytes and saved under the file's own name
                // and MIME type.
                saver(file.filename, file.mime, file.content.encodeToByteArray())
            }

            override fun retry() {
                // Bumping the counter is enough to repeat the load, since tries keys the
                // LaunchedEffect.
                tries += 1
            }
        }
    }

    ExportScreen(data, error, actions)
}

@Composable
fun ExportScreen(d: Export?, error: String?, actions: ExportActions) {
    val c = Nm.colors
    NmPage(title = stringResource(Res.string.export_title), subtitle = d?.name, onBack = actions::back) {
        when {
            // Shown only while nothing has loaded yet. An error after a successful load is not
            // shown, because d is then non-null.
            d == null && error != null -> NmCard {
                Column(Modifier.fillMaxWidth().padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(stringResource(Res.string.export_load_failed), color = c.ink, style = NmType.rowBold)
                    Text(
                        error, Modifier.padding(top = 6.dp), color = c.muted,
                        textAlign = TextAlign.Center, style = NmType.note,
                    )
                    NmButton(
                        stringResource(Res.string.services_retry), onClick = actions::retry,
                        style = BtnStyle.Ghost, modifier = Modifier.padding(top = 14.dp),
                        enabled = true,
                    )
                }
            }

            d == null -> Box(Modifier.fillMaxWidth().padding(top = 60.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(Modifier.size(24.dp), color = c.navy, strokeWidth = 2.5.dp)
            }

            else -> {
                Banner(Tone.Info, stringResource(Res.string.export_public_title), d.appHint)
                // The warning banner appears only when the export has a notice.
                d.notice?.let { Banner(Tone.Warn, null, text = it.text, modifier = Modifier.padding(top = 12.dp)) }

                NmCard(Modifier.padding(top = 28.dp)) {
                    Column(
                        Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 18.dp, bottom = 14.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // A 178dp white frame with a 1dp border holds the 176dp QR code. The 34dp
                        // brand mark sits centred on top of it.
                        Box(
                            Modifier.size(178.dp).clip(RoundedCornerShape(10.dp))
                                .background(Color.White)
                                .border(1.dp, c.line, RoundedCornerShape(10.dp)),
                            contentAlignment = Alignment.Center,
                        ) {
                            QrCode(text = d.qrText, modifier = Modifier.size(176.dp))
                            Box(
                                Modifier.size(34.dp).clip(RoundedCornerShape(8.dp))
                                    .background(Color.White)
                                    .border(1.dp, c.line, RoundedCornerShape(8.dp))
                                    .padding(4.dp),
                            ) {
                                Image(brandPainter(BrandArt.Mark), null)
                            }
                        }
                        Text(
                            stringResource(Res.string.export_scan),
                            Modifier.padding(top = 10.dp), color = c.muted,
                            textAlign = TextAlign.Center, style = NmType.small,
                        )
                        NmButton(
                            stringResource(Res.string.export_save_qr), onClick = actions::saveQr,
                            style = BtnStyle.Ghost, icon = NmIcon.Download,
                            modifier = Modifier.padding(top = 10.dp),
                            enabled = true,
                        )
                    }
                }

                NmCard(Modifier.padding(top = 28.dp)) {
                    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            NmIconView(NmIcon.Copy, size = 16.dp, tint = c.navy)
                            Text(
                                stringResource(Res.string.export_link, d.protocolLabel),
                                color = c.ink, style = nmText(13.5f, FontWeight.Bold),
                            )
                        }
                        // Shows the shortened URI with zero-width spaces between characters, so a
                        // long link wraps inside the box instead of overflowing it.
                        Text(
                            breakAnywhere(shortUri(d.uri)),
                            Modifier.padding(top = 8.dp).fillMaxWidth()
                                .clip(RoundedCornerShape(10.dp)).background(c.paper)
                                .border(1.dp, c.line, RoundedCornerShape(10.dp))
                                .padding(horizontal = 12.dp, vertical = 10.dp),
                            color = c.ink, style = NmType.mono,
                        )
                        NmButton(
                            stringResource(Res.string.export_copy), onClick = actions::copyLink,
                            style = BtnStyle.Ghost, icon = NmIcon.Copy,
                            enabled = true, block = true, modifier = Modifier.padding(top = 12.dp),
                        )
                    }
                }

                // The whole files section is left out when the list is empty.
                if (d.files.isNotEmpty()) {
                    Column(Modifier.padding(top = 28.dp)) {
                        SectionHeader(
                            stringResource(Res.string.export_files),
                            trailing = stringResource(Res.string.export_files_sub),
                        )
                        NmCard {
                            d.files.forEachIndexed { i, f ->
                                if (i > 0) RowDivider()
                                Row(
                                    Modifier.fillMaxWidth().padding(start = 16.dp, end = 12.dp, top = 11.dp, bottom = 11.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                                ) {
                                    IconTile(NmIcon.File)
                                    Column(Modifier.weight(1f)) {
                                        Text(f.label, color = c.ink, style = NmType.row)
                                        Text(f.filename, color = c.muted, style = NmType.small)
                                    }
                                    NmButton(
                                        stringResource(Res.string.export_download),
                                        onClick = { actions.download(f) }, style = BtnStyle.Quiet, icon = NmIcon.Download,
                                        enabled = true,
                                    )
                                }
                            }
                        }
                    }
                }

                // The lock note appears only when the export carries a secret warning.
                d.secretWarning?.let {
                    NoteRow(
                        it, Modifier.padding(start = 2.dp, end = 2.dp, top = 14.dp),
                        icon = NmIcon.Lock,
                    )
                }
            }
        }
    }
}

// ---------- URI display helpers ----------

fun shortUri(uri: String): String {
    // Without "://" the URI is returned unchanged. That also happens when the URI starts with
    // "://", since the scheme is then empty.
    val scheme = uri.substringBefore("://", "")
    if (scheme.isEmpty()) return uri
    var rest = uri.substringAfter("://")
    // The fragment is split off before the query because it follows the query in a URI. It is kept
    // whole, with its '#' put back.
    val fragment = rest.substringAfter('#', "").takeIf { it.isNotEmpty() }?.let { "#$it" }.orEmpty()
    rest = rest.substringBefore('#')
    val query = rest.substringAfter('?', "")
    rest = rest.substringBefore('?')
    // Everything before the first '@' counts as the user part. With no '@' the user is empty and
    // the whole rest is the host.
    val (user, host) = if ('@' in rest) rest.substringBefore('@') to rest.substringAfter('@')
    else "" to rest

    // Example: "123e4567-e89b-12d3-a456-426614174000" is 36 characters long and has 4 dashes, so
    // it becomes "123e4567-…-426614174000". A long user with fewer than two dashes keeps its first
    // 8 and last 12 characters around the ellipsis.
    val userShort = when {
        user.length <= 24 -> user
        user.count { it == '-' } >= 2 -> "${user.substringBefore('-')}-…-${user.substringAfterLast('-')}"
        else -> "${user.take(8)}…${user.takeLast(12)}"
    }

    val params = query.split('&').filter { it.isNotEmpty() }
    // Only the security, sni and fp parameters are kept, matched on the name before '='. A
    // parameter with no '=' is matched by its whole text.
    val keep = params.filter { it.substringBefore('=') in setOf("security", "sni", "fp") }
    // Example: "type=tcp&security=tls&sni=a.b" gives "?security=tls&sni=a.b&…". "type=tcp" alone
    // gives "?…". An empty query adds nothing.
    val q = when {
        params.isEmpty() -> ""
        keep.size == params.size -> "?" + keep.joinToString("&")
        keep.isEmpty() -> "?…"
        else -> "?" + keep.joinToString("&") + "&…"
    }
    return "$scheme://${if (user.isNotEmpty()) "$userShort@" else ""}$host$q$fragment"
}

// Joins characters with zero-width spaces so the text can wrap at any position.
fun breakAnywhere(text: String): String = text.toList().joinToString("\u200b")
