/*
 * Shows Material3 snackbar host data in the app's style. NmSnackbar only unpacks SnackbarData into
 * NmSnackbarContent. NmSnackbarContent takes plain values and callbacks, so it does not depend on
 * SnackbarData at all.
 */
package com.calvovex.client.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.common_close
import org.jetbrains.compose.resources.stringResource

/** A host snackbar in the app's look: the message, its action and, if asked for, a close button. */
@Composable
fun NmSnackbar(data: SnackbarData) {
    // dismiss is passed only when withDismissAction is set; otherwise onDismiss is null and no
    // close button is drawn.
    NmSnackbarContent(
        message = data.visuals.message,
        action = data.visuals.actionLabel,
        onAction = data::performAction,
        onDismiss = if (data.visuals.withDismissAction) data::dismiss else null,
    )
}

/**
 * The snackbar body on `snackBg`: [message], an optional [action] in `snackAction` and, with
 * [onDismiss], a close button.
 */
@Composable
fun NmSnackbarContent(
    message: String,
    action: String? = null,
    onAction: () -> Unit = {},
    onDismiss: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    val c = Nm.colors
    // Modifier order matters here. The first padding leaves a 12dp margin outside the clipped,
    // rounded background. The last padding insets the content, with only 6dp at the end next to
    // the 36dp close button.
    Row(
        modifier = modifier
            .padding(horizontal = 12.dp, vertical = 10.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(c.snackBg)
            .padding(start = 16.dp, end = 6.dp, top = 6.dp, bottom = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // In a Row, weighted children are measured after the fixed ones. The message therefore
        // takes the width left over and wraps, instead of squeezing the action or the close
        // button.
        Text(message, Modifier.weight(1f).padding(vertical = 8.dp), color = Color.White, style = NmType.note)
        if (action != null) TextLink(action, onAction, Modifier.padding(horizontal = 8.dp), color = c.snackAction)
        if (onDismiss != null) {
            // The close icon is drawn at 70% white, so it reads dimmer than the message text.
            IconButton(NmIcon.X, onDismiss, tint = Color.White.copy(alpha = 0.7f), size = 36.dp,
                contentDescription = stringResource(Res.string.common_close))
        }
    }
}
