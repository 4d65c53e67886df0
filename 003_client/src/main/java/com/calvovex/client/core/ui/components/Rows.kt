/*
 * Compose building blocks for settings-style lists and key/value grids, drawing colors and text
 * styles from the Nm theme. ListRow lays out an optional icon tile, a title/subtitle column, a
 * value, a trailing slot and a chevron in one row, and becomes clickable only when a handler is
 * given. CellGrid pairs cells into rows of two and renders each through CellBox, leaving 1dp gaps
 * where the soft background shows as seams. clickableRow is a plain-click modifier helper.
 */
package com.calvovex.client.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.clickable
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.icons.NmIconView
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.core.ui.theme.RobotoMono
import com.calvovex.client.core.ui.theme.nmText

/** List row with an optional icon tile, subtitle, value, trailing content and chevron. */
@Composable
fun ListRow(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    icon: NmIcon? = null,
    iconBackground: Color = Nm.colors.tint,
    iconTint: Color = Nm.colors.navy,
    value: String? = null,
    chevron: Boolean = false,
    danger: Boolean = false,
    onClick: (() -> Unit)? = null,
    onLongClick: (() -> Unit)? = null,
    trailing: (@Composable RowScope.() -> Unit)? = null,
) {
    val c = Nm.colors
    // combinedClickable needs a non-null onClick, so a row with only a long-click handler gets an
    // empty tap action; with neither handler, the row gets no click handling and no hand cursor.
    val click = when {
        onClick != null || onLongClick != null -> Modifier
            .handCursor()
            .combinedClickable(onClick = onClick ?: {}, onLongClick = onLongClick)
        else -> Modifier
    }
    // The click modifier comes before padding, so the whole padded area responds to touches.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .then(click)
            .padding(start = 16.dp, end = 12.dp, top = 11.dp, bottom = 11.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // When danger is set, it overrides both tile colors and is also used for the title color
        // below.
        if (icon != null) IconTile(icon, background = if (danger) c.badBg else iconBackground, tint = if (danger) c.bad else iconTint)
        // Weight 1f gives the text column all leftover width, which pushes the value, trailing
        // content and chevron to the end.
        Column(Modifier.weight(1f)) {
            Text(title, style = NmType.row, color = if (danger) c.bad else c.ink)
            if (subtitle != null) Text(subtitle, style = NmType.small, color = c.muted)
        }
        if (value != null) Text(value, style = NmType.note, color = c.muted, softWrap = false, maxLines = 1)
        // The trailing content runs in this RowScope, so it can use row-only modifiers such as
        // weight.
        trailing?.invoke(this)
        if (chevron) NmIconView(NmIcon.Right, size = 18.dp, tint = c.faint)
    }
}

/**
 * Borderless grid of cells with 1dp seams showing the soft background. Two side-by-side
 * cells per row; a cell marked [Cell.full] takes the whole row and a tall cell stretches
 * to its neighbour via [IntrinsicSize.Min].
 */
@Composable
fun CellGrid(cells: List<Cell>, modifier: Modifier = Modifier, topBorder: Boolean = false) {
    val c = Nm.colors
    // Pair cells into rows: a non-full cell pairs with the next non-full one.
    val rows = mutableListOf<List<Cell>>()
    // Holds a non-full cell that is still waiting for a partner.
    var pending: Cell? = null
    for (cell in cells) {
        // A full cell first flushes any waiting cell as its own row, which keeps order: [A,
        // B(full), C, D] gives [A], [B], [C, D].
        if (cell.full) { pending?.let { rows.add(listOf(it)); pending = null }; rows.add(listOf(cell)); continue }
        val p = pending
        if (p == null) pending = cell else { rows.add(listOf(p, cell)); pending = null }
    }
    // An odd cell left over at the end becomes a single-cell row.
    pending?.let { rows.add(listOf(it)) }

    // Spacer boxes have no background of their own, so the soft color shows through them as seams
    // between card-colored cells.
    Column(modifier.fillMaxWidth().background(c.soft)) {
        if (topBorder) Box(Modifier.fillMaxWidth().height(1.dp))
        rows.forEachIndexed { idx, row ->
            if (idx > 0) Box(Modifier.fillMaxWidth().height(1.dp))
            // A minimum intrinsic height, combined with fillMaxHeight in CellBox, makes both cells
            // as tall as the taller one.
            Row(
                Modifier.fillMaxWidth().height(IntrinsicSize.Min),
            ) {
                // Only a full cell spans the width; a lone non-full cell keeps half width, with an
                // empty weighted box filling the other half.
                if (row.size == 1 && row[0].full) {
                    CellBox(row[0], Modifier.weight(1f))
                } else {
                    CellBox(row[0], Modifier.weight(1f))
                    Box(Modifier.width(1.dp).fillMaxHeight())
                    if (row.size > 1) CellBox(row[1], Modifier.weight(1f)) else Box(Modifier.weight(1f))
                }
            }
        }
    }
}

@Composable
private fun CellBox(cell: Cell, modifier: Modifier) {
    val c = Nm.colors
    // fillMaxHeight lets the card background fill the stretched row height.
    Column(modifier.fillMaxHeight().background(c.card).padding(horizontal = 16.dp, vertical = 10.dp)) {
        Text(cell.key, style = NmType.tiny, color = c.muted)
        Text(
            cell.value,
            style = if (cell.mono) nmText(13f, FontWeight.SemiBold, family = RobotoMono) else NmType.bodySemi,
            color = when (cell.tone) { CellTone.Normal -> c.text; CellTone.Ok -> c.ok; CellTone.Warn -> c.warn },
            // Cells marked wrap may span several lines; others clamp to one line.
            maxLines = if (cell.wrap) Int.MAX_VALUE else 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 1.dp),
        )
    }
}

/**
 * Only a plain click is added here, with no long-click; a null handler returns the modifier
 * unchanged.
 */
fun Modifier.clickableRow(onClick: (() -> Unit)?) =
    if (onClick == null) this else this.handCursor().clickable(onClick = onClick)
