/*
 * Wraps the Material 3 modal bottom sheet and alert dialog in the app's theme, with colors from
 * Nm.colors and text styles from NmType. Neither keeps its own visibility flag. Each reports
 * dismissal through onDismiss, and the caller hides it by no longer composing it. Both put
 * optional header text above caller-supplied content laid out in a Column.
 */
package com.calvovex.client.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmType

// -- BottomSheet ---------------------------------------------------------------
// scrim + rounded top sheet (radius 20) + grab indicator (34x4 fieldLine) +
// optional title/sub; the content is passed as a composable.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NmBottomSheet(
    onDismiss: () -> Unit,
    title: String? = null,
    subtitle: String? = null,
    skipPartiallyExpanded: Boolean = true,
    content: @Composable ColumnScope.() -> Unit,
) {
    val c = Nm.colors
    // With the default true, the sheet opens straight to full height. Passing false allows a
    // half-expanded stop. The state is remembered, so it survives recomposition.
    val state = rememberModalBottomSheetState(skipPartiallyExpanded = skipPartiallyExpanded)
    // A scrim tap, back press or swipe-down only calls onDismiss. The sheet leaves the screen only
    // when the caller stops composing it.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = state,
        shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp),
        containerColor = c.card,
        scrimColor = c.scrim,
        dragHandle = {
            // Grab indicator.
            Box(
                Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp, bottom = 12.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The outer Box spans the full width with 12dp above and below. That makes the
                // grab area 28dp tall around the pill.
                Box(
                    Modifier
                        .size(width = 34.dp, height = 4.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(c.fieldLine),
                )
            }
        },
    ) {
        // The title and subtitle carry their own 20dp side padding, but content() gets none. The
        // caller's content must add its own horizontal padding to line up with the header.
        Column(Modifier.fillMaxWidth(), content = {
            if (title != null) {
                // This overrides NmType.title's size, so the sheet title is always 16sp on a 24sp
                // line.
                Text(
                    title,
                    color = c.ink,
                    style = NmType.title.copy(fontSize = 16.sp, lineHeight = 24.sp),
                    modifier = Modifier.padding(start = 20.dp, end = 20.dp, bottom = 4.dp),
                )
            }
            if (subtitle != null) {
                // The subtitle's 8dp bottom gap, against the title's 4dp, gives the content more
                // room when a subtitle is shown.
                Text(
                    subtitle,
                    color = c.muted,
                    style = NmType.small,
                    modifier = Modifier.padding(start = 20.dp, end = 20.dp, bottom = 8.dp),
                )
            }
            content()
        })
    }
}
// -- Decision modal --------------------------------------------------------------
// An alert with a title, optional text, optional extra content and two buttons.
// `danger` paints the confirm label bad instead of navy.
//
// Built on [AlertDialog]; the two buttons wire to confirm/dismiss.

@Composable
fun NmConfirmDialog(
    title: String,
    text: String?,
    confirmText: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    dismissText: String,
    danger: Boolean = false,
    extra: (@Composable ColumnScope.() -> Unit)? = null,
) {
    val c = Nm.colors
    // Tapping outside and the dismiss button both call onDismiss. The title size is scaled by
    // 16/17, so a 17sp NmType.title becomes 16sp.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                title,
                color = c.ink,
                style = NmType.title.copy(fontSize = NmType.title.fontSize * (16f / 17f)),
            )
        },
        text = {
            Column {
                // A null text skips the body. The dialog can then show only the extra content.
                if (text != null) {
                    // The line height is derived from the body size, so a 15sp body gets a 24sp
                    // line.
                    Text(
                        text,
                        color = c.text,
                        style = NmType.body.copy(lineHeight = NmType.body.fontSize * (24f / 15f)),
                    )
                }
                // extra runs with the Column as its receiver, so it can use ColumnScope modifiers
                // and always sits below the text.
                extra?.invoke(this)
            }
        },
        confirmButton = {
            NmButton(confirmText, onClick = onConfirm,
                style = BtnStyle.Quiet, small = true,
                textColor = if (danger) c.bad else c.navy)
        },
        dismissButton = {
            NmButton(dismissText, onClick = onDismiss, style = BtnStyle.Quiet,
                small = true, textColor = c.muted)
        },
        shape = RoundedCornerShape(16.dp),
        containerColor = c.card,
    )
}
