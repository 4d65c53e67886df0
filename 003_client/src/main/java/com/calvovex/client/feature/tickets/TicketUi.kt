/*
 * Provides shared pieces for the ticket screens: helpers that map a ticket state and a service
 * type to display values, a suspend helper that resolves a local report id to the reference to
 * attach, and Compose rows and tiles for report chips, uploaded images, picked screenshots and the
 * attach sheet. A picked image becomes a Shot through toShot and is drawn by ShotTile. Clicks and
 * removals go straight back to the caller through lambdas, and none of the composables keeps
 * remembered state. Strings come from resources, through stringResource inside composition or
 * through Texts.getString.
 */
package com.calvovex.client.feature.tickets

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.calvovex.client.AppGraph
import com.calvovex.client.core.api.contract.TicketState
import com.calvovex.client.core.diag.LocalReport
import com.calvovex.client.core.diag.ReportDraft
import com.calvovex.client.core.model.ProductType
import com.calvovex.client.core.ui.components.IconButton
import com.calvovex.client.core.ui.components.IconTile
import com.calvovex.client.core.ui.components.ListRow
import com.calvovex.client.core.ui.components.NmBottomSheet
import com.calvovex.client.core.ui.components.RowDivider
import com.calvovex.client.core.ui.components.Tone
import com.calvovex.client.core.ui.components.handCursor
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.icons.NmIconView
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.nmText
import com.calvovex.client.core.util.Texts
import com.calvovex.client.core.util.Time
import com.calvovex.client.diagnostics.model.Screenshot
import com.calvovex.client.platform.PickedImage
import com.calvovex.client.platform.PlatformHost
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.product_proxy
import com.calvovex.client.resources.product_tunnel
import com.calvovex.client.resources.ticket_attach_report_local
import com.calvovex.client.resources.ticket_attach_report_sub
import com.calvovex.client.resources.ticket_attach_shots
import com.calvovex.client.resources.ticket_attach_shots_sub
import com.calvovex.client.resources.ticket_attach_title
import com.calvovex.client.resources.ticket_image_n
import com.calvovex.client.resources.ticket_remove_cd
import com.calvovex.client.resources.ticket_report_line
import com.calvovex.client.resources.ticket_report_name
import com.calvovex.client.resources.ticket_report_name_plain
import com.calvovex.client.resources.ticket_report_open
import com.calvovex.client.resources.ticket_service

import org.jetbrains.compose.resources.stringResource

/** Pill tone for a ticket state. */
internal fun stateTone(s: TicketState): Tone = when (s) {
    // Only Completed and Replied get their own tones. Every other state falls to the else branch
    // and gets Idle, including states added to TicketState later.
    TicketState.Completed -> Tone.Ok
    TicketState.Replied -> Tone.Info
    else -> Tone.Idle
}

/** Labels a service by its product type and id; falls back to "#id" when the type is unknown. */
internal fun serviceLabel(res: Texts, type: ProductType?, id: String): String =
    if (type == null) "#$id" else res.getString(
        Res.string.ticket_service,
        if (type == ProductType.Tunnel) res.getString(Res.string.product_tunnel) else res.getString(Res.string.product_proxy),
        id,
    )

/** True when [id] carries the "R-" prefix. */
internal fun isReportNo(id: String): Boolean = id.startsWith("R-")

/**
 * Returns the reportNo to attach for [id], uploading the local report first when it hasn't been
 * synced yet. Unknown ids and reports without saved content pass through unchanged.
 */
internal suspend fun ensureUploaded(graph: AppGraph, id: String): String? {
    // When reports.find returns null, the id itself is returned unchanged. An id that was never
    // stored locally therefore still yields a non-null value to attach.
    val local = graph.reports.find(id) ?: return id // unknown id; pass through
    // A stored reportNo is returned before any upload is tried, so this function never uploads a
    // report that already has a number.
    local.reportNo?.let { return it } // already synced
    // A report with no saved content has nothing to upload, so the local id is returned rather
    // than null.
    val content = local.content ?: return id // no saved body — attach by id
    // An empty list goes in as uploadNow's second argument. This is the only branch whose result
    // depends on the upload. Any exception from uploadNow is not caught here and reaches the
    // caller.
    return graph.reports.uploadNow(ReportDraft(local.serviceId, content), emptyList()).reportNo
}

/** Report chip; clickable when [onClick] is set. */
@Composable
internal fun ReportAttachment(reportNo: String?, summary: String?, onClick: (() -> Unit)?, modifier: Modifier = Modifier) {
    val c = Nm.colors
    val shape = RoundedCornerShape(10.dp)
    // clip comes before background and border, so the fill and the click ripple stay inside the
    // rounded shape. clickable is added only when onClick is non-null. padding comes after
    // clickable, so the whole padded row is the touch target.
    Row(
        modifier
            .fillMaxWidth()
            .clip(shape)
            .background(c.paper)
            .border(1.dp, c.line, shape)
            .then(if (onClick != null) Modifier.handCursor().clickable(role = Role.Button, onClick = onClick) else Modifier)
            .padding(horizontal = 10.dp, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        IconTile(NmIcon.File, size = 30.dp, radius = 8.dp, iconSize = 16.dp, background = c.card, tint = c.navy, border = c.line)
        // weight(1f) gives the text column whatever width is left after the 30dp tile and the
        // optional arrow. Long names then ellipsize instead of pushing the arrow off the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                if (reportNo != null) stringResource(Res.string.ticket_report_name, reportNo)
                else stringResource(Res.string.ticket_report_name_plain),
                style = nmText(12.5f, FontWeight.Bold, lineHeight = 1.6f),
                color = c.ink,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // isNullOrBlank treats an empty or whitespace-only summary like null, so the open
            // prompt is shown instead of a blank second line.
            Text(
                if (summary.isNullOrBlank()) stringResource(Res.string.ticket_report_open)
                else stringResource(Res.string.ticket_report_line, summary),
                style = nmText(11.5f, lineHeight = 1.6f),
                color = c.muted,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The trailing arrow uses the same non-null onClick test as the clickable modifier, so an
        // arrow appears only on chips that respond to taps.
        if (onClick != null) NmIconView(NmIcon.Right, tint = c.faint, size = 16.dp)
    }
}

/** One uploaded-image row; clicking it opens [url]. */
@Composable
internal fun ImageAttachment(index: Int, url: String, modifier: Modifier = Modifier) {
    val c = Nm.colors
    val handler = LocalUriHandler.current
    val shape = RoundedCornerShape(10.dp)
    // Any exception thrown by openUri is dropped by runCatching. A click on a URL the platform
    // cannot open then does nothing instead of escaping the click handler.
    Row(
        modifier
            .fillMaxWidth()
            .clip(shape)
            .background(c.paper)
            .border(1.dp, c.line, shape)
            .handCursor()
            .clickable(role = Role.Button, onClick = { runCatching { handler.openUri(url) } })
            .padding(horizontal = 10.dp, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        IconTile(NmIcon.Image, size = 30.dp, radius = 8.dp, iconSize = 16.dp, background = c.card, tint = c.muted, border = c.line)
        // index is passed straight into the string, so the caller decides whether numbering starts
        // at 0 or 1.
        Text(stringResource(Res.string.ticket_image_n, index), style = nmText(12.5f, FontWeight.SemiBold), color = c.ink, maxLines = 1, modifier = Modifier.weight(1f))
        NmIconView(NmIcon.Right, tint = c.faint, size = 16.dp)
    }
}

/** Maximum number of screenshots on one ticket. */
internal const val MAX_SHOTS: Int = 8

/** Side cap for a picked screenshot. */
internal const val SHOT_MAX_SIDE: Int = 2560

/** Bridges a platform-picked image into the form's {name, thumbnail, upload bytes} shape. */
internal fun PickedImage.toShot(): Shot {
    // With no name, a name is built from the MIME subtype: "image/png" gives "image.png". If mime
    // has no '/', substringAfter returns the whole string, so "png" also gives "image.png".
    val fileName = name ?: "image.${mime.substringAfter('/')}"
    // The same fileName goes into both the Shot and its Screenshot, so the label shown in the form
    // matches the name that is uploaded.
    return Shot(fileName, thumbnail, Screenshot(fileName, mime, bytes))
}

/** One screenshot tile: a square thumbnail with a corner remove button. */
@Composable
internal fun ShotTile(shot: Shot, onRemove: () -> Unit, modifier: Modifier = Modifier) {
    val c = Nm.colors
    val shape = RoundedCornerShape(10.dp)
    // The outer Box fixes the tile at 64dp. The inner box fills it, and the remove button is laid
    // over it.
    Box(modifier.size(64.dp)) {
        Box(
            Modifier
                .fillMaxSize()
                .clip(shape)
                .background(c.soft)
                .border(1.dp, c.line, shape),
            contentAlignment = Alignment.Center,
        ) {
            // Image returns Unit, so let is non-null whenever thumb is set. The elvis placeholder
            // icon is drawn only when thumb is null.
            shot.thumb?.let {
                Image(
                    bitmap = it,
                    contentDescription = shot.name,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize(),
                )
            } ?: NmIconView(NmIcon.Image, tint = c.faint, size = 20.dp)
        }
        // Declared after the thumbnail, so it draws on top in the top-end corner, inset 3dp; the
        // icon art is missing, so IconButton shows the button's word.
        IconButton(
            NmIcon.X, onRemove, Modifier.align(Alignment.TopEnd).padding(3.dp),
            tint = c.card, size = 20.dp, background = c.ink.copy(alpha = 0.62f),
            contentDescription = stringResource(Res.string.ticket_remove_cd),
        )
    }
}

/** Bottom sheet for attaching up to three recent reports or screenshots to a ticket. */
@Composable
internal fun AttachSheet(
    reports: List<LocalReport>,
    onReport: (LocalReport) -> Unit,
    onShots: (() -> Unit)?,
    onDismiss: () -> Unit,
) {
    val res = Texts
    NmBottomSheet(onDismiss = onDismiss, title = stringResource(Res.string.ticket_attach_title)) {
        // take(3) keeps the first three entries in the order the caller supplies, so the caller's
        // ordering decides which reports are offered.
        reports.take(3).forEachIndexed { i, r ->
            if (i > 0) RowDivider()
            // A report with a reportNo is titled with that number; otherwise it gets the plain
            // report name.
            val name = r.reportNo?.let { res.getString(Res.string.ticket_report_name, it) } ?: res.getString(Res.string.ticket_report_name_plain)
            // If Time.full throws on createdAt, the date part of the subtitle falls back to "".
            // Reports that are not uploaded show the local-report text in place of summaryShort.
            ListRow(
                title = name,
                subtitle = res.getString(
                    Res.string.ticket_attach_report_sub,
                    runCatching { Time.full(r.createdAt) }.getOrDefault(""),
                    if (r.uploaded) r.summaryShort else res.getString(Res.string.ticket_attach_report_local),
                ),
                icon = NmIcon.File,
                onClick = { onReport(r) },
            )
        }
        // Passing null for onShots hides the screenshot row completely.
        if (onShots != null) {
            // A non-empty reports list means at least one report row is already drawn, so this
            // divider always separates two rows and never sits at the top.
            if (reports.isNotEmpty()) RowDivider()
            ListRow(
                title = stringResource(Res.string.ticket_attach_shots),
                subtitle = stringResource(Res.string.ticket_attach_shots_sub),
                icon = NmIcon.Image,
                onClick = onShots,
            )
        }
    }
}

/** Writes [text] to the clipboard; returns true if the caller must show its own copy toast. */
internal fun copyText(host: PlatformHost, text: String): Boolean {
    // The text is copied with sensitive = false.
    host.clipboard.copy(text, sensitive = false)
    // When the system confirms copies on its own, this returns false, so the caller does not show
    // a second toast.
    return !host.clipboard.systemConfirmsCopy
}
